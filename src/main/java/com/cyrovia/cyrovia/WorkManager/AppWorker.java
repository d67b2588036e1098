/*
 * Keeps a local content-provider database and the preferences held by SharedPreferencesManager in
 * step with a remote API, run as a WorkManager job. doWork reads the stored role and runs a fixed
 * sequence of sync steps for it. Each step pushes local rows, pulls server changes and records its
 * progress as a pair of marks (local_version, server_version) in the sync_log row named for its
 * table, read by getversion and written by updateVersion. Later steps rely on earlier ones:
 * payment, rate and subscription uploads translate local customer and product ids through maps
 * built after the customer and product steps have stored server ids. An exception thrown by any
 * step skips the remaining steps.
 */
package com.cyrovia.cyrovia.WorkManager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerGetResponse;
import com.cyrovia.cyrovia.model.CustomerGetResponsePagination;
import com.cyrovia.cyrovia.model.CustomerGetResponsePut;
import com.cyrovia.cyrovia.model.DocumentData;
import com.cyrovia.cyrovia.model.DocumentSendData;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.PaymentAtServer;
import com.cyrovia.cyrovia.model.ProductAtServer;
import com.cyrovia.cyrovia.model.ProductDescGetResponse;
import com.cyrovia.cyrovia.model.ProductRateAtServer;
import com.cyrovia.cyrovia.model.ProductRateGetResponse;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.Data;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.ShopBalanceAtServer;
import com.cyrovia.cyrovia.model.StorePayment.PaymentStoreResponse;
import com.cyrovia.cyrovia.model.SubscriptionAtServer;
import com.cyrovia.cyrovia.model.SubscriptionCheckID;
import com.cyrovia.cyrovia.model.SubscriptionGetResponse;
import com.cyrovia.cyrovia.model.SubscriptionInsertRequest;
import com.cyrovia.cyrovia.model.UserPlan;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.CustomerServerSync;
import com.cyrovia.cyrovia.sync.ProductLocalServer;
import com.cyrovia.cyrovia.sync.ProductServerSync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppWorker extends Worker {

    private static final String TAG = "AppWorker";
    /**
     * The local customer a pushed customer's answer (full_name, then server id) belongs to: the
     * one of that name already holding the id, else the first of that name without a server id.
     */
    private static final String CUSTOMER_OF_ANSWER = "_id = (SELECT _id FROM " + DbContract.customer_Entry.TABLE_NAME
            + " WHERE full_name = ? AND (server_cid = ? OR server_cid IS NULL) ORDER BY server_cid IS NULL, _id LIMIT 1)";
    /**
     * Context handed over by WorkManager; every step uses it for the content resolver,
     * SharedPreferencesManager reads and writes, the id maps, local broadcasts and toasts.
     */
    private final Context mcontext;

    /**
     * Keeps the context for the sync steps; no work starts until WorkManager calls doWork.
     */
    public AppWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mcontext=context;
    }

    /**
     * Runs on WorkManager's background thread. It returns success after a normal run and after any
     * caught exception, so WorkManager does not retry a failed run; the exception shows only in
     * the log and, for the cable customer step, in a toast.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Set true before anything else and set back to false only at the end of the try block, so
        // after an exception "workingProcess" stays true until a later run completes.
        SharedPreferencesManager.setSharedBoolean(mcontext,"workingProcess",true);
        try {


            // Observers of "SYNC_COMPLETE" get false at the start; true is posted only when every
            // step of the chosen sequence returned without throwing.
            LiveBus
                    .Companion.getInstance().postSingleLiveEventValue("SYNC_COMPLETE",false);
            // One resolver is passed to every step; all reads and writes go through the content
            // provider URIs from DbContract.
            ContentResolver resolver = mcontext.getContentResolver();

            // Roles are compared as strings, ignoring case; "5", "13", "14", "11" and "15" use the
            // cable endpoints. getRole is called again for each comparison, so the stored role is
            // read many times in one run.
            if(SharedPreferencesManager.getRole().equalsIgnoreCase("5")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("13")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("14")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("11")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("15")){

                // Profile sync comes first in every branch, so preferences such as names, billing
                // settings and the agent area are refreshed before any data rows are exchanged.
                syncProfile(resolver);

                // Only role "5" passes an index path with page=1; inside syncCustomerDescCable the
                // same role check switches to the paginated fetch, which then requests the
                // following pages itself.
                if(SharedPreferencesManager.getRole().equalsIgnoreCase("5"))
                    syncCustomerDescCable(resolver,"/api/cable/customers/store","/api/cable/customers/index?page=1");
                else
                    syncCustomerDescCable(resolver,"/api/cable/customers/store","/api/cable/customers/index");

                // Products are synced before rates and subscriptions so that the product id maps
                // those steps build are read after this step has written server ids.
                syncProductDesc(resolver, "/api/cable/products/store", "/api/cable/products/index");

                // Runs after the customer step, which writes server_cid for newly pushed customers
                // before syncPayment builds its local-to-server customer map.
                syncPayment(resolver, "/api/cable/payments/store");

                syncProductRate(resolver, "/api/cable/productrates/index", "/api/cable/productrates/store");

                // Subscriptions need both maps in both directions, so both the customer and the
                // product steps must have run first.
                syncSubscription(resolver, "/api/cable/subscriptions/index", "/api/cable/subscriptions/store");

                // A second customer pass ends the sequence; it starts from the server version the
                // first pass saved and pushes any customers that still have no server id.
                if(SharedPreferencesManager.getRole().equalsIgnoreCase("5"))
                    syncCustomerDescCable(resolver,"/api/cable/customers/store","/api/cable/customers/index?page=1");
                else
                    syncCustomerDescCable(resolver,"/api/cable/customers/store","/api/cable/customers/index");

            } else if(SharedPreferencesManager.getRole().equalsIgnoreCase("6")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("7")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("8")||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("16")){

                // Water roles "6", "7", "8" and "16" follow the same order as the cable branch but
                // call syncCustomerDesc with paths, which selects local customers by the stored
                // local mark and sends no documents.
                syncProfile(resolver);

                syncCustomerDesc(resolver, "/api/water/customers/store", "/api/water/customers/index");

                syncProductDesc(resolver, "/api/water/products/store", "/api/water/products/index");

                syncPayment(resolver, "/api/water/payments/store");

                syncProductRate(resolver, "/api/water/productrates/index", "/api/water/productrates/store");

                syncSubscription(resolver, "/api/water/subscriptions/index", "/api/water/subscriptions/store");

                syncCustomerDesc(resolver, "/api/water/customers/store", "/api/water/customers/index");

            }else if(SharedPreferencesManager.getRole().equalsIgnoreCase("4")){

                // Role "4" has no products, rates or subscriptions; it syncs the profile,
                // customers, payments through the overload without a path, and the shop balance
                // table.
                syncProfile(resolver);
                syncCustomerDesc(resolver,"/api/shopkeeper/customers/store","/api/shopkeeper/customers/index");
                syncPayment(resolver);
                // Shop balance runs after customers so balance rows are sent with the customers'
                // server ids; this step also sends the finished-sync local broadcast.
                syncShopBalance(resolver);
                syncCustomerDesc(resolver,"/api/shopkeeper/customers/store","/api/shopkeeper/customers/index");

            }else if(SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {

                // With "master_refresh" set, DbHelper.refreshDatabase runs before the whole agent
                // sequence, and the flag is cleared only after the sequence finishes.
                if(SharedPreferencesManager.getSharedBoolean(mcontext,"master_refresh")){
                    DbHelper.refreshDatabase();
                    syncProfile(resolver);
                    // For agents the parent role, not the agent's own role, decides whether
                    // customers are fetched page by page.
                    if(SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index?page=1");
                    else
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index");

                    syncProductDesc(resolver, "/api/products/store", "/api/agent/products/index");

                    syncPayment(resolver, "/api/agent/payments/store");

                    syncProductRate(resolver);

                    syncSubscription(resolver, "/api/agent/subscriptions/index", "/api/agent/add-subscriptions");

                    if(SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index?page=1");
                    else
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index");

                    // Cleared last, so the refresh is tied to a full pass; doWork's catch block
                    // clears it as well.
                    SharedPreferencesManager.setSharedBoolean(mcontext,"master_refresh",false);

                }else {
                    // Without the flag, the agent sequence is the same but the database is not
                    // refreshed first.
                    Log.e(TAG, "onPerformSync: calling agent data");
                    syncProfile(resolver);
                    if(SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index?page=1");
                    else
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index");

                    syncProductDesc(resolver, "/api/products/store", "/api/agent/products/index");

                    syncPayment(resolver, "/api/agent/payments/store");

                    syncProductRate(resolver);

                    syncSubscription(resolver, "/api/agent/subscriptions/index", "/api/agent/add-subscriptions");

                    if(SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index?page=1");
                    else
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index");

                }

            }else {

                // Any other role uses the overloads without paths for customers, products,
                // payments and rates, and the generic subscription paths.
                syncProfile(resolver);
                syncCustomerDesc(resolver);

                syncProductDesc(resolver);

                syncPayment(resolver);

                syncProductRate(resolver);

                syncSubscription(resolver, "/api/subscriptions/index", "/api/subscriptions/store");
                syncCustomerDesc(resolver);
            }

            // Reached only when no step threw.
            LiveBus
                    .Companion.getInstance().postSingleLiveEventValue("SYNC_COMPLETE",true);
            SharedPreferencesManager.setSharedBoolean(mcontext,"workingProcess",false);
        } catch (Exception e) {
            // Any exception from a step lands here: the remaining steps are skipped, SYNC_COMPLETE
            // true is not posted, and "master_refresh" is cleared so the next run does not call
            // DbHelper.refreshDatabase again.
            Log.d("exe", e.toString());
            Log.d("complete in expection", "completet in expection");
            SharedPreferencesManager.setSharedBoolean(mcontext, "master_refresh", false);
        }
        Log.d("complete", "completet");
        // Returned both after normal completion and after a caught exception.
        return ListenableWorker.Result.success();
    }

    /**
     * Pushes local customers above the stored local mark through STORE, writes back server ids and
     * hardware server ids, then pulls changes since the stored server version through GET. Pulled
     * customers are updated in place when their server id is already known locally and
     * bulk-inserted otherwise; both marks are saved only when the pull returned customers.
     */
    private void syncCustomerDesc(ContentResolver resolver,String STORE,String GET) throws Exception {

        // versions[0] is the local mark (highest customer _id at the last saved sync) and
        // versions[1] the server version; both are 0 when the table has no sync_log row.
        int[] versions = getversion(resolver, "customer");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        Log.d(TAG, "> Get local Customers");
        ArrayList<CustomerAtServer> localCustomers = new ArrayList<>();
        // Only rows added locally after the last saved mark are sent; with local_version 40 the
        // query selects _id 41 and up whose addition_source equals Utility.LOCAL.
        String selection = "_id > " + versions[0] + " and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.customer_Entry.CONTENT_URI, null,
                selection, null, null);

        // A null cursor is treated as no local customers.
        if(cl!=null){
            while (cl.moveToNext()) {
                CustomerAtServer customer = CustomerAtServer.fromCursor(cl);
                localCustomers.add(customer);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Customers completed");

        if(localCustomers.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            // The answer carries the saved customers and the inventory rows created for them; a
            // failed call throws and ends the run.
            CustomerGetResponsePut customerGetResponsePut=customerServerSync.putCustomersAtServer(localCustomers,STORE);
            for (CustomerAtServer customerAt : customerGetResponsePut.getCustomers()) {
                ContentValues cv = new ContentValues();
                cv.put("server_cid",customerAt.getId());
                // Server answers are matched back by full_name, each to one local customer of that
                // name: the one holding its id already, else the first without a server id.
                selection = CUSTOMER_OF_ANSWER;
                resolver.update(DbContract.customer_Entry.CONTENT_URI, cv, selection,
                        new String[]{String.valueOf(customerAt.getName()), String.valueOf(customerAt.getId())});
            }

            // Each returned hardware row is matched locally by customer server id, box name, box
            // number and card number; matching rows get the server id and are marked as coming
            // from the server, so only rows already holding that c_server_id are touched.
            List<SetTopBoxDetail> hardwareDetails=customerGetResponsePut.getInventory();

            if (hardwareDetails != null) {
                for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                    ContentValues cv = new ContentValues();
                    cv.put("server_id", hardwareDetail.getId());
                    cv.put("c_server_id",hardwareDetail.getCustomer_id());
                    cv.put("addition_source",Utility.SERVER);

                    selection = "c_server_id= ? AND stb_name= ? AND stb_no= ? AND card_no= ?";

                    resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, cv, selection,
                            new String[]{String.valueOf(hardwareDetail.getCustomer_id()),
                                    String.valueOf(hardwareDetail.getSetTopBoxName()),
                                    String.valueOf(hardwareDetail.getSetTopBoxNumber()),
                                    String.valueOf(hardwareDetail.getCardNumber())});
                }
            }
        }

        Log.d(TAG, "> Get remote Customers");
        // Asks only for changes newer than the stored server version; a version of 0 asks for
        // everything.
        CustomerGetResponse customerGetResponse =
                customerServerSync.getCustomerFromServer(versions[1],GET);

        // The new server version is saved only inside the non-empty branch below; when no
        // customers come back, the sync_log row keeps the old version and the next run asks from
        // the same point.
        versions[1] = customerGetResponse.getMeta().getMax_version();

        List<CustomerAtServer> cs = customerGetResponse.getCustomers();

        // Deletions are applied before updates and inserts; each server id is turned into a local
        // id by Utility.getLocalIdCus and removed through Utility.removeCustomer.
        if (customerGetResponse.getDeleted() != null && customerGetResponse.getDeleted().length > 0) {
            for (int customerId : customerGetResponse.getDeleted()) {
                Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
            }
        }

        if(cs.isEmpty())
            Log.d(TAG, "> No server changes to update local database");
        else {
            Log.d(TAG, "> Updating local database with remote changes");

            CustomerLocalServer CLS = new CustomerLocalServer();

            SparseIntArray IDServertoLocal;
            // Built here, after the push and the deletions above have changed the customer table.
            IDServertoLocal = CLS.IDServertoLocal(mcontext);

            List<ContentValues> customerCVec = new ArrayList<>();

            for (CustomerAtServer customer : cs){
                // SparseIntArray.get returns 0 for an absent key, so 0 means no local row for this
                // server id. Example: with the map {77 -> 12}, server customer 77 updates row _id
                // 12, while customer 78 gives 0 and is queued for insert.
                int localId = IDServertoLocal.get(customer.getId());
                ContentValues custCV = customer.getContentValues();

                if(localId == 0) {
                    Log.d(TAG, "> Remote -> Local ["+customer.getName()+"]");
                    customerCVec.add(custCV);
                } else {
                    selection = "_id = " + localId;

                    resolver.update(
                            DbContract.customer_Entry.CONTENT_URI, custCV, selection, null);

                }
            }

            ContentValues[] custCVA
                    = customerCVec.toArray(new ContentValues[customerCVec.size()]);
            // Inserts are batched into one bulkInsert after the loop; the array may be empty when
            // every customer was an update.
            resolver.bulkInsert(DbContract.customer_Entry.CONTENT_URI,
                    custCVA);

            List<SetTopBoxDetail> hardwareDetails = customerGetResponse.getHardware_detail();
            if (hardwareDetails != null) {
                for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                    // Hardware rows already known by server id are left as they are; only unknown
                    // ones are inserted.
                    if (!Utility.isHardwareDetailExist(hardwareDetail.getId())) {
                        resolver.insert(DbContract.hardwareDetail_Entry.CONTENT_URI, hardwareDetail.getContentValues());
                    }
                }
            }

            // The local mark becomes the largest _id in the whole customer table, counting rows
            // just inserted from the server; with a max _id of 120 the next push only looks at _id
            // 121 and above.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.customer_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }

            // One sync_log row per table is expected, so exactly 1 updated row means the marks
            // were stored.
            int rows = updateVersion(resolver, "customer", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Reads the first sync_log row whose table_name equals the given name and returns
     * {local_version, server_version}; a missing row or null cursor yields {0, 0}, so the caller
     * pushes from _id 1 and pulls from server version 0.
     */
    private int[] getversion(ContentResolver resolver, String table){
        int[] versions = new int[2];



        // The name is embedded in double quotes rather than bound as an argument; the callers here
        // pass only fixed names such as "customer" or "payment".
        String selection="table_name = \""+table+"\"";

        Cursor cursor = resolver.query(DbContract.sync_log_entry.CONTENT_URI, null,
                selection, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                // When several rows share the name, only the first is read.
                cursor.moveToFirst();
                int versionColId = cursor.getColumnIndexOrThrow("local_version");
                versions[0]=cursor.getInt(versionColId);
                versionColId = cursor.getColumnIndexOrThrow("server_version");
                versions[1]=cursor.getInt(versionColId);
            }finally {
                cursor.close();
            }
        }else{
            return versions;
        }

        return versions;
    }

    /**
     * Overwrites both marks, sets both timestamps to Utility.getCurrentDateTime and the status to
     * 1 on every sync_log row with this table_name, and returns how many rows changed. Only update
     * is called, so with no matching row it returns 0 and nothing is stored.
     */
    private int updateVersion(ContentResolver resolver, String table, int[] version ){
        Uri mUri = DbContract.sync_log_entry.CONTENT_URI;
        String selection = "table_name = \"" + table + "\"";
        ContentValues values = new ContentValues();
        values.put("server_version", version[1]);
        values.put("local_version", version[0]);
        values.put("last_sync_timestamp", Utility.getCurrentDateTime());
        values.put("last_sync_status", 1);
        values.put("upd_timestamp", Utility.getCurrentDateTime());

        int rows = resolver.update(mUri, values, selection, null);

        return rows;
    }

    /**
     * Fetches the server time with enqueue, so the worker does not wait for it and the answer may
     * arrive after doWork has returned. A non-empty server_time is saved under "ServerTime"; a
     * null body, a null or empty value, or a failed call leaves the stored value unchanged.
     */
    private void callTimeApi(Context context) {
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").getServerTime(new GetRequest(0)).enqueue(new Callback<UserPlan>() {
            @Override
            public void onResponse(Call<UserPlan> call, Response<UserPlan> response) {
                if (response.body() != null && response.body().getServer_time() != null
                        && !(response.body().getServer_time().isEmpty())) {

                    SharedPreferencesManager.setSharedString(context, "ServerTime",response.body().getServer_time());


                }
            }

            // Failures are dropped without a log or retry.
            @Override
            public void onFailure(Call<UserPlan> call, Throwable t) {}
        });
    }

    /**
     * Customer sync for roles outside the named groups: uses CustomerServerSync's calls without
     * paths, chooses customers by a missing server id rather than by the local mark, and handles
     * no hardware rows in either direction.
     */
    private void syncCustomerDesc(ContentResolver resolver) throws Exception {

        int[] versions = getversion(resolver, "customer");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        Log.d(TAG, "> Get local Customers");
        ArrayList<CustomerAtServer> localCustomers = new ArrayList<>();
        // Every customer still without a server id is sent on each run until an answer gives it
        // one, however old the row is.
        String selection ="server_cid IS NULL ";

        Cursor cl;
        cl = resolver.query(
                DbContract.customer_Entry.CONTENT_URI, null,
                selection, null, null);

        if(cl!=null){
            while (cl.moveToNext()) {
                CustomerAtServer customer = CustomerAtServer.fromCursor(cl);
                localCustomers.add(customer);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Customers completed");

        if(localCustomers.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            // The push answer is used inline; its inventory is not read in this variant.
            for (CustomerAtServer customerAt : customerServerSync.putCustomersAtServer(localCustomers).getCustomers()) {
                ContentValues cv = new ContentValues();
                cv.put("server_cid",customerAt.getId());
                selection = CUSTOMER_OF_ANSWER;
                resolver.update(DbContract.customer_Entry.CONTENT_URI, cv, selection,
                        new String[]{String.valueOf(customerAt.getName()), String.valueOf(customerAt.getId())});
            }
        }

        Log.d(TAG, "> Get remote Customers");
        CustomerGetResponse customerGetResponse =
                customerServerSync.getCustomerFromServer(versions[1]);

        versions[1] = customerGetResponse.getMeta().getMax_version();

        List<CustomerAtServer> cs = customerGetResponse.getCustomers();

        // Deletions come before the update pass, as in the other customer steps.
        if (customerGetResponse.getDeleted() != null && customerGetResponse.getDeleted().length > 0) {
            for (int customerId : customerGetResponse.getDeleted()) {
                Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
            }
        }

        if(cs.isEmpty())
            Log.d(TAG, "> No server changes to update local database");
        else {
            Log.d(TAG, "> Updating local database with remote changes");

            CustomerLocalServer CLS = new CustomerLocalServer();

            SparseIntArray IDServertoLocal;
            IDServertoLocal = CLS.IDServertoLocal(mcontext);

            List<ContentValues> customerCVec = new ArrayList<>();

            // Same rule as the path variant: a server id missing from the map gives 0 and the
            // customer is inserted.
            for (CustomerAtServer customer : cs){
                int localId = IDServertoLocal.get(customer.getId());
                ContentValues custCV = customer.getContentValues();
                if(localId == 0) {
                    customerCVec.add(custCV);
                } else {
                    selection = "_id = " + localId;

                    resolver.update(
                            DbContract.customer_Entry.CONTENT_URI, custCV, selection, null);

                }
            }

            ContentValues[] custCVA
                    = customerCVec.toArray(new ContentValues[customerCVec.size()]);
            resolver.bulkInsert(DbContract.customer_Entry.CONTENT_URI,
                    custCVA);

            // The local mark becomes the largest customer _id after the inserts.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.customer_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }

            int rows = updateVersion(resolver, "customer", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Cable customer sync: every customer without a server id is sent with its locally added
     * hardware rows and any documents stored for its full name, then server changes are pulled
     * page by page for role "5" or in one call otherwise. Pulled customers that exist locally have
     * their hardware rows replaced by the server's list. Any exception shows its message in a
     * toast on the main thread and is rethrown to doWork.
     */
    private void syncCustomerDescCable(ContentResolver resolver,String STORE,String GET) throws Exception {

        try {

            int[] versions = getversion(resolver, "customer");
            CustomerServerSync customerServerSync = new CustomerServerSync();

            Log.d(TAG, "> Get local Customers");
            ArrayList<CustomerAtServer> localCustomers = new ArrayList<>();
            String selection = "server_cid IS NULL ";

            Cursor cl;
            cl = resolver.query(
                    DbContract.customer_Entry.CONTENT_URI, null,
                    selection, null, null);

            // The "KEY_DOCUMENT" preference holds a JSON object keyed by customer full name, each
            // value a list of documents; an empty string leaves the map empty, so customers are
            // sent with no documents.
            Gson gson = new Gson();
            Type collectionType = new TypeToken<HashMap<String, List<DocumentData>>>() {
            }.getType();
            String recordsList = SharedPreferencesManager.getSharedString(mcontext, "KEY_DOCUMENT", "");
            Map<String, List<DocumentData>> map = new HashMap<>();
            if (!recordsList.isEmpty()) {
                map = gson.fromJson(recordsList, collectionType);
            }
            if (cl != null) {

                while (cl.moveToNext()) {
                    // Hardware rows are looked up per customer by its local _id, only those added
                    // locally; CustomerAtServer.fromCursorCable builds the request from both
                    // cursors.
                    selection = "c_id= "
                            + cl.getInt(cl.getColumnIndexOrThrow("_id")) + " and addition_source = " + Utility.LOCAL;
                    Cursor hardwareCursor = resolver.query(
                            DbContract.hardwareDetail_Entry.CONTENT_URI, null,
                            selection, null, null);

                    CustomerAtServer customer = CustomerAtServer.fromCursorCable(cl, hardwareCursor);

                    String name = cl.getString(cl.getColumnIndexOrThrow("full_name"));

                    List<DocumentSendData> documentSendDataList = new ArrayList<>();

                    // Documents are matched by full name, so two local customers with the same
                    // name get the same documents; a missing or null entry sends an empty list.
                    if (map.containsKey(name)) {
                        List<DocumentData> documentData = map.get(name);
                        if (documentData != null) {
                            for (int i = 0; i < documentData.size(); i++) {
                                DocumentSendData documentSendData = new DocumentSendData(documentData.get(i).getImage(), documentData.get(i).getName());
                                documentSendDataList.add(documentSendData);
                            }
                        }
                    }

                    customer.setDocs_img_url(documentSendDataList);


                    localCustomers.add(customer);
                }

                cl.close();
            }

            Log.d(TAG, "> Get local Customers completed");

            if (localCustomers.isEmpty())
                Log.d(TAG, "> No local changes to update server");
            else {
                Log.d(TAG, "> Updating remote server with local changes");
                // STORE is called once with every collected customer; each answer is matched back
                // by name and server id through CUSTOMER_OF_ANSWER.
                CustomerGetResponsePut customerGetResponsePut = customerServerSync.putCustomersAtServer(localCustomers, STORE);
                for (CustomerAtServer customerAt : customerGetResponsePut.getCustomers()) {

                    ContentValues cv = new ContentValues();
                    cv.put("server_cid", customerAt.getId());
                    selection = CUSTOMER_OF_ANSWER;
                    resolver.update(DbContract.customer_Entry.CONTENT_URI, cv, selection,
                            new String[]{String.valueOf(customerAt.getName()), String.valueOf(customerAt.getId())});

                    map.remove(customerAt.getName());
                    Log.e(TAG, "onPerformSync:" + customerAt.getName() + " is updated with " + customerAt.getId());

                }

                // Same write-back as the path variant of syncCustomerDesc: match on customer
                // server id, box name, box number and card number.
                List<SetTopBoxDetail> hardwareDetails = customerGetResponsePut.getInventory();

                if (hardwareDetails != null) {
                    for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                        ContentValues cv = new ContentValues();
                        cv.put("server_id", hardwareDetail.getId());
                        cv.put("c_server_id", hardwareDetail.getCustomer_id());
                        cv.put("addition_source", Utility.SERVER);

                        selection = "c_server_id= ? AND stb_name= ? AND stb_no= ? AND card_no= ? ";

                        resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, cv, selection,
                                new String[]{String.valueOf(hardwareDetail.getCustomer_id()),
                                        String.valueOf(hardwareDetail.getSetTopBoxName()),
                                        String.valueOf(hardwareDetail.getSetTopBoxNumber()),
                                        String.valueOf(hardwareDetail.getCardNumber())});
                    }
                }
            }

            Log.d(TAG, "> Get remote Customers");
            Log.d("Versions---------", versions[1] + "");
            List<CustomerAtServer> cs;
            List<SetTopBoxDetail> hardwareDetails;


            // The role check here repeats doWork's: role "5" takes the paginated path whatever GET
            // was passed.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                CustomerGetResponsePagination customerGetResponsePagination = customerServerSync.getCustomerFromServerPagination(versions[1], GET);
                cs = customerGetResponsePagination.getCustomers().getData();
                // The loop treats getTotal() as the last page number and reads it again from each
                // page's response. With a total of 3, pages 2 and 3 are fetched from the cable
                // index path with the page appended, and their customers are added to the first
                // page's list.
                for (int i = 2; i <= customerGetResponsePagination.getCustomers().getTotal(); i++) {
                    customerGetResponsePagination = customerServerSync.getCustomerFromServerPagination(versions[1], "/api/cable/customers/index?page=" + i);
                    cs.addAll(customerGetResponsePagination.getCustomers().getData());
                }
                // Deletions and the meta used below come from the last page fetched, which is the
                // first page when the total is 1 or less.
                if (customerGetResponsePagination.getDeleted() != null && customerGetResponsePagination.getDeleted().length > 0) {
                    for (int customerId : customerGetResponsePagination.getDeleted()) {
                        Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
                    }
                }
                // Hardware for the paginated path comes from a separate call with the server
                // version from before this pull; versions[1] is replaced only afterwards.
                hardwareDetails = customerServerSync.GetCustomersHarwareDetail(versions[1]).getInventory();

                // The new server version comes from the last page's meta.
                versions[1] = customerGetResponsePagination.getMeta().getMax_version();
            } else {
                CustomerGetResponse customerGetResponse =
                        customerServerSync.getCustomerFromServer(versions[1], GET);

                cs = customerGetResponse.getCustomers();
                versions[1] = customerGetResponse.getMeta().getMax_version();


                if (customerGetResponse.getDeleted() != null && customerGetResponse.getDeleted().length > 0) {
                    for (int customerId : customerGetResponse.getDeleted()) {
                        Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
                    }
                }
                hardwareDetails = customerGetResponse.getHardware_detail();
            }


            if (cs.isEmpty())
                Log.d(TAG, "> No server changes to update local database");
            else {
                Log.d(TAG, "> Updating local database with remote changes");

                CustomerLocalServer CLS = new CustomerLocalServer();

                SparseIntArray IDServertoLocal;
                IDServertoLocal = CLS.IDServertoLocal(mcontext);

                List<ContentValues> customerCVec = new ArrayList<>();

                for (CustomerAtServer customer : cs) {
                    int localId = IDServertoLocal.get(customer.getId());
                    ContentValues custCV = customer.getContentValues();
                    // Known customers are updated in place and all their hardware rows deleted, so
                    // afterwards their hardware is only what the server list below provides.
                    if (localId == 0) {
                        customerCVec.add(custCV);
                    } else {
                        selection = "_id = " + localId;

                        resolver.update(
                                DbContract.customer_Entry.CONTENT_URI, custCV, selection, null);

                        selection = "c_id = " + localId;

                        resolver.delete(DbContract.hardwareDetail_Entry.CONTENT_URI, selection, null);
                    }
                }

                ContentValues[] custCVA
                        = customerCVec.toArray(new ContentValues[customerCVec.size()]);
                resolver.bulkInsert(DbContract.customer_Entry.CONTENT_URI,
                        custCVA);


                // Server hardware rows are inserted when their server id is unknown and otherwise
                // overwritten by server_id, so repeated pulls do not duplicate them.
                if (hardwareDetails != null) {
                    for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                        if (!Utility.isHardwareDetailExist(hardwareDetail.getId())) {
                            resolver.insert(DbContract.hardwareDetail_Entry.CONTENT_URI, hardwareDetail.getContentValues());
                        } else {
                            resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, hardwareDetail.getContentValues(), "server_id = " + hardwareDetail.getId(), null);
                        }
                    }
                }

                String[] MAX_ID_Col = {"MAX( _id)"};
                Cursor cursor = resolver.query(DbContract.customer_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            versions[0] = cursor.getInt(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                int rows = updateVersion(resolver, "customer", versions);
                if (rows == 1)
                    Log.d(TAG, "> Sync Log entry updated.");
            }

            Log.d(TAG, "> Finished.");
        } catch (Exception e) {
            // A Toast needs a thread with a Looper; the handler posts to the main looper because
            // doWork runs on a background thread.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // runs on the UI thread
                    Toast.makeText(mcontext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            };
            handler.sendEmptyMessage(0);
            // Rethrowing keeps doWork's handling: the remaining steps are skipped and
            // SYNC_COMPLETE true is not posted.
            throw e;
        }
    }

    /**
     * Product sync with the calls that take no path: pushes every product without a server id,
     * writes server ids back by product name, then pulls changes since the stored server version.
     * Deleted products are removed, known ones updated with getUpdateContentValues, unknown ones
     * bulk-inserted, and the marks saved only when the pull returned products.
     */
    private void syncProductDesc(ContentResolver resolver) throws Exception {

        int[] versions = getversion(resolver, "product");

        ProductServerSync productServerSync = new ProductServerSync();

        Log.d(TAG, "> Get local Products");
        ArrayList<ProductAtServer> localProducts = new ArrayList<>();
        String selection = "server_pid IS NULL ";
        Cursor cl;
        cl = resolver.query(
                DbContract.product_Entry.CONTENT_URI, null,
                selection, null, null);

        if(cl!=null){
            while (cl.moveToNext()){
                ProductAtServer product = ProductAtServer.fromCursor(cl);

                localProducts.add(product);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Products completed");

        if(localProducts.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");

            for (ProductAtServer productAt : productServerSync.putProductsAtServer(localProducts).getProducts()) {
                ContentValues cv = new ContentValues();
                cv.put("server_pid",productAt.getId());
                // Server ids are written back by product_name, so every local product sharing the
                // returned name receives the same server_pid.
                selection = "product_name= ?";
                resolver.update(DbContract.product_Entry.CONTENT_URI, cv, selection,
                        new String[]{String.valueOf(productAt.getName())});
            }
        }

        Log.d(TAG, "> Get remote Products");
        ProductDescGetResponse productDescGetResponse =
                productServerSync.getProductsFromServer(versions[1]);

        // Kept only if the pull below returns products, since the save happens in the non-empty
        // branch.
        versions[1] = productDescGetResponse.getMeta().getMax_version();

        List<ProductAtServer> ps = productDescGetResponse.getProducts();

        ProductLocalServer PLS = new ProductLocalServer();

        SparseIntArray IDServertoLocal;
        // Built before the deletions below are applied.
        IDServertoLocal = PLS.IDServertoLocal(mcontext);

        if (productDescGetResponse.getDeleted() != null && productDescGetResponse.getDeleted().length > 0) {
            for (int productId : productDescGetResponse.getDeleted()) {
                Utility.removeProduct(mcontext, Utility.getProductLocalIdFromServerId(productId));
            }
        }

        if(ps.isEmpty())
            Log.d(TAG, "> No server changes to update local database");
        else {
            Log.d(TAG, "> Updating local database with remote changes");
            List<ContentValues> productCVec = new ArrayList<>();

            for (ProductAtServer product : ps){
                int localId = IDServertoLocal.get(product.getId());

                // New products use the full getContentValues, while known rows are updated with
                // getUpdateContentValues, a separate value set from ProductAtServer.
                if(localId == 0) {
                    productCVec.add(product.getContentValues());
                } else {
                    ContentValues prodCV = product.getUpdateContentValues();
                    selection = "_id = " + localId;

                    resolver.update(
                            DbContract.product_Entry.CONTENT_URI, prodCV, selection, null);

                }
            }

            ContentValues[] prodCVA
                    = productCVec.toArray(new ContentValues[productCVec.size()]);
            resolver.bulkInsert(DbContract.product_Entry.CONTENT_URI,
                    prodCVA);

            // The local mark becomes the largest product _id after the inserts.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.product_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }

            int rows = updateVersion(resolver, "product", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Same flow as the product sync above, but STORE and GET select the endpoints; used by the
     * cable, water and agent branches.
     */
    private void syncProductDesc(ContentResolver resolver,String STORE,String GET) throws Exception {

        int[] versions = getversion(resolver, "product");

        ProductServerSync productServerSync = new ProductServerSync();

        Log.d(TAG, "> Get local Products");
        ArrayList<ProductAtServer> localProducts = new ArrayList<>();
        String selection="server_pid IS NULL ";
        Cursor cl;
        cl = resolver.query(
                DbContract.product_Entry.CONTENT_URI, null,
                selection, null, null);

        if(cl!=null){
            while (cl.moveToNext()){
                ProductAtServer product = ProductAtServer.fromCursor(cl);

                localProducts.add(product);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Products completed");

        if(localProducts.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");

            // Answers are written back by product_name, as in the variant without paths.
            for (ProductAtServer productAt : productServerSync.putProductsAtServer(localProducts,STORE).getProducts()) {
                ContentValues cv = new ContentValues();
                cv.put("server_pid",productAt.getId());
                selection = "product_name= ?";
                resolver.update(DbContract.product_Entry.CONTENT_URI, cv, selection,
                        new String[]{String.valueOf(productAt.getName())});
            }
        }

        Log.d(TAG, "> Get remote Products");
        ProductDescGetResponse productDescGetResponse =
                productServerSync.getProductsFromServer(versions[1],GET);

        versions[1] = productDescGetResponse.getMeta().getMax_version();

        List<ProductAtServer> ps = productDescGetResponse.getProducts();

        ProductLocalServer PLS = new ProductLocalServer();

        SparseIntArray IDServertoLocal;
        IDServertoLocal = PLS.IDServertoLocal(mcontext);

        if (productDescGetResponse.getDeleted() != null && productDescGetResponse.getDeleted().length > 0) {
            for (int productId : productDescGetResponse.getDeleted()) {
                Utility.removeProduct(mcontext, Utility.getProductLocalIdFromServerId(productId));
            }
        }

        if(ps.isEmpty())
            Log.d(TAG, "> No server changes to update local database");
        else {
            Log.d(TAG, "> Updating local database with remote changes");
            List<ContentValues> productCVec = new ArrayList<>();

            for (ProductAtServer product : ps){
                int localId = IDServertoLocal.get(product.getId());

                if(localId == 0) {
                    productCVec.add(product.getContentValues());
                } else {
                    ContentValues prodCV = product.getUpdateContentValues();
                    selection = "_id = " + localId;

                    resolver.update(
                            DbContract.product_Entry.CONTENT_URI, prodCV, selection, null);

                }
            }

            ContentValues[] prodCVA
                    = productCVec.toArray(new ContentValues[productCVec.size()]);
            resolver.bulkInsert(DbContract.product_Entry.CONTENT_URI,
                    prodCVA);

            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.product_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }

            int rows = updateVersion(resolver, "product", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Payments are upload-only: local rows above the mark are sent with server customer ids, and
     * the rows the server accepted are deleted. Nothing is pulled, so versions[1] is stored back
     * unchanged, and the sync_log row is rewritten on every run, even when nothing was sent.
     */
    private void syncPayment(ContentResolver resolver) throws Exception{
        int[] versions = getversion(resolver, "payment");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        CustomerLocalServer CLS = new CustomerLocalServer();

        SparseIntArray IDLocaltoServer = CLS.IDLocaltoServer(mcontext);

        Log.d(TAG, "> Get local Payments");
        ArrayList<PaymentAtServer> localPayments = new ArrayList<>();
        // Only rows added locally after the mark are picked; after a successful upload the mark is
        // 0, so every remaining local row is picked.
        String selection = "_id > " + versions[0]+" and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.payment_Entry.CONTENT_URI, null,
                selection, null, null);

        if (cl != null) {
            while (cl.moveToNext()){
                PaymentAtServer payment = PaymentAtServer.fromCursor(cl);

                // A payment whose customer has no server id maps to 0, since SparseIntArray.get
                // returns 0 for a missing key.
                payment.setCustomer_id(IDLocaltoServer.get(payment.getCustomer_id()));

                localPayments.add(payment);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Customers completed");

        if(localPayments.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            // The answer lists, for each sent payment, a server id and the local _id it came from.
            PaymentStoreResponse paymentStoreResponse = customerServerSync.putPaymentsAtServerSingleSync(localPayments);
            //now delete payments
            for(int i=0;i<paymentStoreResponse.getData().size();i++) {
                // Example: answers {id 501, localId 7} and {id 0, localId 8} delete row 7 and keep
                // row 8; with the mark reset to 0, row 8 is selected and sent again next run.
                if(paymentStoreResponse.getData().get(i).getId()!=0) {
                    selection="_id = "+paymentStoreResponse.getData().get(i).getLocalId();
                    resolver.delete(DbContract.payment_Entry.CONTENT_URI, selection, null);
                }
            }
            // Only returned items with a server id have their local row deleted.
            // versions[0] goes back to 0 because the uploaded rows no longer exist.
            versions[0]=0;
        }

        int rows = updateVersion(resolver, "payment", versions);
        if (rows == 1)
            Log.d(TAG, "> Sync Log entry updated.");

        Log.d(TAG, "> Finished.");
    }

    /**
     * Same flow as the payment sync above, but posts to STORE.
     */
    private void syncPayment(ContentResolver resolver,String STORE) throws Exception{
        int[] versions = getversion(resolver, "payment");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        CustomerLocalServer CLS = new CustomerLocalServer();

        SparseIntArray IDLocaltoServer = CLS.IDLocaltoServer(mcontext);

        ArrayList<PaymentAtServer> localPayments = new ArrayList<>();
        String selection = "_id > " + versions[0]+" and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.payment_Entry.CONTENT_URI, null,
                selection, null, null);

        if (cl != null) {
            while (cl.moveToNext()){
                PaymentAtServer payment = PaymentAtServer.fromCursor(cl);

                payment.setCustomer_id(IDLocaltoServer.get(payment.getCustomer_id()));

                localPayments.add(payment);
            }
            cl.close();
        }

        if(localPayments.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            PaymentStoreResponse paymentStoreResponse = customerServerSync.putPaymentsAtServerSingleSync(localPayments,STORE);
            //now delete payments the server accepted
            for(int i=0;i<paymentStoreResponse.getData().size();i++) {
                // An id of 0 is treated as not accepted, so that row is kept for the next run.
                if(paymentStoreResponse.getData().get(i).getId()!=0) {
                    selection = "_id = " + paymentStoreResponse.getData().get(i).getLocalId();
                    resolver.delete(DbContract.payment_Entry.CONTENT_URI, selection, null);
                }
            }
            // Accepted rows are gone, so the mark returns to 0 and every remaining local payment
            // is selected next time.
            versions[0]=0;
        }

        int rows = updateVersion(resolver, "payment", versions);
        if (rows == 1)
            Log.d(TAG, "> Sync Log entry updated.");

        Log.d(TAG, "> Finished.");
    }

    /**
     * Upload-only sync of the shop balance table: every row above the mark is sent, whatever its
     * addition_source, with customer ids translated to server ids. After the call returns, the
     * sent rows are deleted and the mark returns to 0; a local broadcast announces the end of this
     * step.
     */
    private void syncShopBalance(ContentResolver resolver) throws Exception{
        int[] versions = getversion(resolver, "shop_balance");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        CustomerLocalServer CLS = new CustomerLocalServer();

        SparseIntArray IDLocaltoServer = CLS.IDLocaltoServer(mcontext);

        Log.d(TAG, "> Get local shop balance");
        ArrayList<ShopBalanceAtServer> localShopBalance = new ArrayList<>();
        String selection = "_id > " + versions[0];
        // Holds the highest _id read, so the later delete removes only rows that were sent.
        // Example: rows 3, 4 and 9 are sent, the delete removes _id up to 9, and a row 10 written
        // during the upload stays for the next run.
        int maxSentId = versions[0];

        Cursor cl;
        cl = resolver.query(
                DbContract.shop_balance_Entry.CONTENT_URI, null,
                selection, null, null);

        if (cl != null) {
            while (cl.moveToNext()){
                ShopBalanceAtServer shopBalance = ShopBalanceAtServer.fromCursor(cl);
                maxSentId = Math.max(maxSentId, cl.getInt(cl.getColumnIndexOrThrow("_id")));

                shopBalance.setCustomer_id(IDLocaltoServer.get(shopBalance.getCustomer_id()));

                localShopBalance.add(shopBalance);
            }
            cl.close();
        }

        Log.d(TAG, "> Get local Customers completed");

        if(localShopBalance.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            // The answer is not read; if the call throws, nothing is deleted and the rows are sent
            // again next run.
            customerServerSync.putShopBalanceAtServer(localShopBalance);

            // Only rows up to the largest _id that was sent are deleted, and the mark goes back
            // to 0 because the table is emptied up to that point.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.shop_balance_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    versions[0]=cursor.getInt(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            // Bounded by the largest sent _id, not by a fresh maximum of the table.
            selection = "_id <= " + maxSentId;
            resolver.delete(DbContract.shop_balance_Entry.CONTENT_URI, selection, null);

            versions[0]=0;
        }

        int rows = updateVersion(resolver, "shop_balance", versions);
        if (rows == 1)
            Log.d(TAG, "> Sync Log entry updated.");

        Log.d(TAG, "> Finished.");
        // Sent whenever this step returns normally, even when no rows were sent; an exception
        // earlier in the method skips it.
        Intent intent = new Intent("com.cyrovia.cyrovia.ShopManager.ACTION_FINISHED_SYNC");
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

    /**
     * Product rate sync with the calls that take no path: local rates above the mark are pushed
     * with server product ids, then server rates since the stored version replace all local rates
     * of the products they name. Both id maps are read once at the start, before anything is
     * pushed or pulled.
     */
    private void syncProductRate(ContentResolver resolver) throws Exception{

        ProductLocalServer PLS = new ProductLocalServer();
        SparseIntArray IDServertoLocal = PLS.IDServertoLocal(mcontext);
        SparseIntArray IDLocaltoServer = PLS.IDLocaltoServer(mcontext);

        int[] versions = getversion(resolver, "product_rate");

        ProductServerSync productServerSync = new ProductServerSync();

        Log.d(TAG, "> Get local Product Rates");
        ArrayList<ProductRateInsertRequest> localProductRates = new ArrayList<>();
        String selection = "_id > " + versions[0]+" and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.product_rate_Entry.CONTENT_URI, null,
                selection, null, null);

        if (cl != null) {
            try {
                while (cl.moveToNext()){
                    ProductRateInsertRequest productRate = ProductRateInsertRequest.fromCursor(cl);

                    // A product with no server id maps to 0 in the pushed rate.
                    productRate.setProduct_id(IDLocaltoServer.get(productRate.getProduct_id()));

                    localProductRates.add(productRate);
                }
            } finally {
                cl.close();
            }
        } else {
            Log.d(TAG, "> No local Product Rates to be added");
        }

        Log.d(TAG, "> Get local Products completed");

        if (localProductRates.isEmpty()) {
            Log.d(TAG, "> No local changes to update server");
        } else {
            Log.d(TAG, "> Updating remote server with local changes");
            //insert local productrates to server
            productServerSync.putProductRateAtServer(localProductRates);
        }


        Log.d(TAG, "> Get remote Product Rates");

        ProductRateGetResponse productRateGetResponse =
                productServerSync.getProductRateFromServer(versions[1]);

        List<ProductRateAtServer> ps = productRateGetResponse.getRates();

        // Saved only in the non-empty branch below.
        versions[1] = productRateGetResponse.getMeta().getMax_version();

        if(ps.isEmpty())
            Log.d(TAG, "> No server changes to update local database");

        else {

            // Snapshot of the product ids that had rates before any change, used to decide which
            // products to clear.
            cl = resolver.query(DbContract.product_rate_Entry.CONTENT_URI,new String[]{"distinct product_id"},
                    null,null,null);
            Set<Integer> set = new HashSet<Integer>();
            if (cl != null) {
                try{
                    //iterate cursor using while loop
                    while (cl.moveToNext()){
                        set.add(cl.getInt(0));
                    }
                } finally {
                    cl.close();
                }}

            Log.d(TAG, "> Updating local database with remote changes");
            List<ContentValues> productRateCVec = new ArrayList<>();
            for (ProductRateAtServer productRate : ps){
                // Server product ids are turned into local ids; a product with no local row maps
                // to 0 and its rate is stored with product_id 0.
                int localId = IDServertoLocal.get(productRate.getProduct_id());
                productRate.setProduct_id(localId);
                ContentValues prodCV = productRate.getContentValues();
                // Rates are replaced, not merged: all old rates of a product are deleted before
                // the server's rates are inserted. Because inserts are batched after the loop, a
                // second server rate for the same product only repeats the delete of old rows, and
                // both new rates are inserted.
                if(set.contains(localId)) {
                    selection ="product_id = "+ localId;
                    resolver.delete(DbContract.product_rate_Entry.CONTENT_URI, selection, null);
                }
                productRateCVec.add(prodCV);
            }

            ContentValues[] prodCVA
                    = productRateCVec.toArray(new ContentValues[productRateCVec.size()]);
            resolver.bulkInsert(DbContract.product_rate_Entry.CONTENT_URI,
                    prodCVA);

            // The local mark becomes the largest rate _id after the inserts.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.product_rate_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }



            int rows = updateVersion(resolver, "product_rate", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Same flow as the rate sync above, with GET for the pull and STORE for the push.
     */
    private void syncProductRate(ContentResolver resolver,String GET,String STORE) throws Exception{

        ProductLocalServer PLS = new ProductLocalServer();
        SparseIntArray IDServertoLocal = PLS.IDServertoLocal(mcontext);
        SparseIntArray IDLocaltoServer = PLS.IDLocaltoServer(mcontext);

        int[] versions = getversion(resolver, "product_rate");

        ProductServerSync productServerSync = new ProductServerSync();

        Log.d(TAG, "> Get local Product Rates");
        ArrayList<ProductRateInsertRequest> localProductRates = new ArrayList<>();
        String selection = "_id > " + versions[0]+" and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.product_rate_Entry.CONTENT_URI, null,
                selection, null, null);

        if (cl != null) {
            try {
                while (cl.moveToNext()){
                    ProductRateInsertRequest productRate = ProductRateInsertRequest.fromCursor(cl);

                    // Local product ids are swapped for server ids before sending; unmapped ones
                    // become 0.
                    productRate.setProduct_id(IDLocaltoServer.get(productRate.getProduct_id()));

                    localProductRates.add(productRate);
                }
            } finally {
                cl.close();
            }
        } else {
            Log.d(TAG, "> No local Product Rates to be added");
        }

        Log.d(TAG, "> Get local Products completed");

        if (localProductRates.isEmpty()) {
            Log.d(TAG, "> No local changes to update server");
        } else {
            Log.d(TAG, "> Updating remote server with local changes");
            //insert local productrates to server
            productServerSync.putProductRateAtServer(localProductRates,STORE);
        }


        Log.d(TAG, "> Get remote Product Rates");

        ProductRateGetResponse productRateGetResponse =
                productServerSync.getProductRateFromServer(versions[1],GET);

        List<ProductRateAtServer> ps = productRateGetResponse.getRates();

        versions[1] = productRateGetResponse.getMeta().getMax_version();

        if(ps.isEmpty())
            Log.d(TAG, "> No server changes to update local database");

        else {

            cl = resolver.query(DbContract.product_rate_Entry.CONTENT_URI,new String[]{"distinct product_id"},
                    null,null,null);
            Set<Integer> set = new HashSet<Integer>();
            if (cl != null) {
                try{
                    //iterate cursor using while loop
                    while (cl.moveToNext()){
                        set.add(cl.getInt(0));
                    }
                } finally {
                    cl.close();
                }}

            Log.d(TAG, "> Updating local database with remote changes");
            List<ContentValues> productRateCVec = new ArrayList<>();
            for (ProductRateAtServer productRate : ps){
                // Same replacement rule as above: old rates of each named product are deleted,
                // then all server rates inserted in one batch.
                int localId = IDServertoLocal.get(productRate.getProduct_id());
                productRate.setProduct_id(localId);
                ContentValues prodCV = productRate.getContentValues();
                if(set.contains(localId)) {
                    selection ="product_id = "+ localId;
                    resolver.delete(DbContract.product_rate_Entry.CONTENT_URI, selection, null);
                }
                productRateCVec.add(prodCV);
            }

            ContentValues[] prodCVA
                    = productRateCVec.toArray(new ContentValues[productRateCVec.size()]);
            resolver.bulkInsert(DbContract.product_rate_Entry.CONTENT_URI,
                    prodCVA);

            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.product_rate_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0]=cursor.getInt(0);
                    }
                }finally {
                    cursor.close();
                }
            }



            int rows = updateVersion(resolver, "product_rate", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Subscription sync through the given index (GET) and store (STORE) paths. Local
     * subscriptions above the mark are pushed with server ids. Server subscriptions update the
     * matching (customer, product) pair or are inserted.
     */
    private void syncSubscription(ContentResolver resolver,String GET,String STORE) throws Exception{
        // Both directions of both maps are built once, before the push; ids written later in this
        // step are not in them.
        ProductLocalServer PLS = new ProductLocalServer();

        SparseIntArray IDServertoLocalP = PLS.IDServertoLocal(mcontext);
        SparseIntArray IDLocaltoServerP = PLS.IDLocaltoServer(mcontext);
        CustomerLocalServer CLS=new CustomerLocalServer();
        SparseIntArray  IDServertoLocalC = CLS.IDServertoLocal(mcontext);
        SparseIntArray IDLocaltoServerC = CLS.IDLocaltoServer(mcontext);

        int[] versions = getversion(resolver, "subscription");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        Log.d(TAG, "> Get local Subscription");
        ArrayList<SubscriptionInsertRequest> localSubscription = new ArrayList<>();
        // Only these four columns are read, so SubscriptionInsertRequest.fromCursor builds the
        // request from product_id, customer_id, qty and start_date.
        String[] mProjection =
                {
                        "product_id",
                        "customer_id",
                        "qty",
                        "start_date"
                };
        // Only subscriptions added locally after the mark are sent.
        String selection = "_id > " + versions[0]+" and addition_source = "+Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.subscription_Entry.CONTENT_URI, mProjection,
                selection, null, null);

        if(cl != null) {
            try {
                while (cl.moveToNext()){
                    SubscriptionInsertRequest subscription = SubscriptionInsertRequest.fromCursor(cl);

                    // Both ids are swapped for server ids; an unmapped product or customer becomes
                    // 0.
                    subscription.setPid(IDLocaltoServerP.get(subscription.getPid()));
                    subscription.setCid(IDLocaltoServerC.get(subscription.getCid()));

                    localSubscription.add(subscription);
                }
            } finally {
                cl.close();
            }
        } else {
            Log.d(TAG, "> No Subscription to be added");
        }

        Log.d(TAG, "> Get local Subscription completed");

        if (localSubscription.isEmpty()) {
            Log.d(TAG, "> No local changes to update server");
        } else {
            Log.d(TAG, "> Updating remote server with local changes");
            //insert local subscriptions to server
            customerServerSync.putSubscriptionsAtServer(localSubscription,STORE);

        }


        Log.d(TAG, "> Get remote Subscriptions");

        SubscriptionGetResponse subscriptionGetResponse =
                customerServerSync.getSubscriptionsFromServer(versions[1],GET);

        List<SubscriptionAtServer> subs = subscriptionGetResponse.getSubscriptions();

        versions[1] = subscriptionGetResponse.getMeta().getMax_version();

        if(subs.isEmpty())
            Log.d(TAG, "> No server changes to update local database");

        else {
            //collect the existing (customer, product) pairs
            int cust_id;
            int prod_id;
            // Existing (customer, product) pairs are collected before any server row is applied;
            // whether a pair counts as existing depends on SubscriptionCheckID's equality.
            cl = resolver.query(DbContract.subscription_Entry.CONTENT_URI,new String[]{"customer_id","product_id"},
                    null,null,null);
            Set<SubscriptionCheckID> set = new HashSet<SubscriptionCheckID>();
            if (cl != null) {
                try{
                    //iterate cursor using while loop

                    int cust_col=cl.getColumnIndex("customer_id");

                    int prod_col = cl.getColumnIndex("product_id");

                    while (cl.moveToNext()) {

                        prod_id=cl.getInt(prod_col);

                        cust_id=cl.getInt(cust_col);

                        set.add(new SubscriptionCheckID(cust_id,prod_id));
                    }

                } finally {
                    cl.close();
                }}

            Log.d(TAG, "> Updating local database with remote changes");
            List<ContentValues> subsCVec = new ArrayList<>();
            for (SubscriptionAtServer subscriptionAtserver : subs){
                // Server ids are turned into local ids; an unknown product or customer gives 0.
                int localId = IDServertoLocalP.get(subscriptionAtserver.getProduct_id());
                subscriptionAtserver.setProduct_id(localId);
                int localCustId = IDServertoLocalC.get(subscriptionAtserver.getCustomer_id());
                subscriptionAtserver.setCustomer_id(localCustId);

                SubscriptionCheckID id=new SubscriptionCheckID(localCustId, localId);

                ContentValues subsCV = subscriptionAtserver.getContentValues();
                // A known pair updates every row holding that pair; a new pair is batched for
                // insert, so two server rows with the same new pair are both inserted.
                if(set.contains(id)) {
                    selection ="product_id = "+ localId+" and customer_id = "+localCustId;
                    resolver.update(DbContract.subscription_Entry.CONTENT_URI,subsCV,selection,null);

                }
                else{
                    subsCVec.add(subsCV);

                }
            }

            ContentValues[] prodCVA
                    = subsCVec.toArray(new ContentValues[subsCVec.size()]);
            resolver.bulkInsert(DbContract.subscription_Entry.CONTENT_URI,
                    prodCVA);



            // The local mark becomes the largest subscription _id after the inserts.
            String[] MAX_ID_Col = { "MAX( _id)" };
            Cursor cursor = resolver.query(DbContract.subscription_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    versions[0]=cursor.getInt(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }



            int rows = updateVersion(resolver, "subscription", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");
        }

        Log.d(TAG, "> Finished.");
    }

    /**
     * Pulls the profile newer than the stored profile version and copies its fields into
     * preferences; for agents a changed area list wipes the customer table and resyncs customers
     * at once. The server time request is started at the end whether or not profile data came
     * back.
     */
    private void syncProfile(ContentResolver resolver) throws Exception{

        int[] versions = getversion(resolver, "profile_detail");


        CustomerServerSync customerServerSync = new CustomerServerSync();

        ProfileModelNew profileModelNew= customerServerSync.getProfileDetails(versions[1],mcontext);

        // A null data object means no preference is written and the profile version is not
        // advanced.
        Data profileModel = profileModelNew.getData();


        if (profileModel != null){

            SharedPreferencesManager.setSharedString(mcontext,Utility.FRESH_CHAT_RESTORE_ID,profileModel.getFreshChatRestoreId());

            SharedPreferencesManager.setSharedInt(mcontext, "did", profileModel.getDid());

            SharedPreferencesManager.setSharedString(mcontext, "mobile", profileModel.getMobileNo());

            if(SharedPreferencesManager.isRoleAgent()) {
                SharedPreferencesManager.setAgentName(profileModel.getName());
                SharedPreferencesManager.setSharedInt(mcontext, Utility.AGENT_ACTIVE, profileModel.getAgent_status());
                String older_area=SharedPreferencesManager.getSharedString(mcontext, Utility.AGENT_AREA, "");
                // An empty stored area only records the new value. Otherwise a changed area
                // deletes every customer row, resets the customer marks to {0, 0} and runs the
                // agent customer sync, which then pulls all customers from server version 0.
                if(!older_area.isEmpty()&&!older_area.equals(profileModel.getArea_list())){
                    resolver.delete(DbContract.customer_Entry.CONTENT_URI,null,null);
                    updateVersion(resolver,"customer",new int[]{0,0});
                    if(SharedPreferencesManager.getParentRole().equalsIgnoreCase("5"))
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index?page=1");
                    else
                        syncCustomerDescAgent(resolver,"/api/agent/customers/add","/api/agent/customers/index");
                }
                // Saved after the comparison, so the next run compares against this area list.
                SharedPreferencesManager.setSharedString(mcontext, Utility.AGENT_AREA, profileModel.getArea_list());

            }

            SharedPreferencesManager.setSharedInt(mcontext, "data_show_on_date_range", profileModel.getData_show_on_date_range());

            SharedPreferencesManager.setSharedString(mcontext, "distributor_name", profileModel.getName());

            SharedPreferencesManager.setSharedString(mcontext, "parent_name", profileModel.getParent_name());

            SharedPreferencesManager.setSharedString(mcontext, "parent_number", profileModel.getParent_number());

            SharedPreferencesManager.setSharedString(mcontext, "message_name", profileModel.getMessage_name());

            SharedPreferencesManager.setSharedString(mcontext, "message_number", profileModel.getMessage_number());

            SharedPreferencesManager.setSharedInt(mcontext, "grace_period", profileModel.getGrace_period());

            SharedPreferencesManager.setSharedString(mcontext, "invoice_pre_fix", profileModel.getInvoice_pre_fix());

            SharedPreferencesManager.setSharedString(mcontext, "plan_end_date", profileModel.getPlan_end_date());

            SharedPreferencesManager.setSharedString(mcontext, "sig_text", profileModel.getSignatureText());

            SharedPreferencesManager.setSharedString(mcontext, "address",profileModel.getAddress());

            SharedPreferencesManager.setSharedInt(mcontext, "bill_type", profileModel.getBillType());

            SharedPreferencesManager.setSharedInt(mcontext, "bill_frequency", profileModel.getBillFrequency());

            SharedPreferencesManager.setSharedInt(mcontext, "gst_type", profileModel.getGstType());

            SharedPreferencesManager.setSharedInt(mcontext, "generate_bill", profileModel.getGenerateBill());

            SharedPreferencesManager.setSharedString(mcontext, "vendor_gst_no", profileModel.getVendorGstNo());

            SharedPreferencesManager.setSharedString(mcontext, "feedback", profileModel.getFeedback());

            SharedPreferencesManager.setSharedInt(mcontext, "rating_by_user", profileModel.getRating_by_user());

            SharedPreferencesManager.setSharedInt(mcontext, "playstore_rating", profileModel.getPlaystore_rating());

            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.WEB_DASHBOARD_YN, profileModel.getWeb_dashboard_yn());

            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.KEY_AUTOMATIC_BILLING, profileModel.getBilling_type_flag());

            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.KEY_CUSTOMER_LIMIT, profileModel.getCustomers_limit());

            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.KEY_SMS_WALLET_AUTH_ACTIVE, profileModel.getSms_wallet_auth_active());

            SharedPreferencesManager.setSharedString(mcontext, Utility.PROFILE_IMAGE, profileModel.getProfileImg());

            SharedPreferencesManager.setSharedString(mcontext, Utility.BANNER_IMAGE, profileModel.getBannerImg());

            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.KEY_SHOOT_SMS_DAYS, profileModel.getSmsShootDays());
            SharedPreferencesManager.setSharedInt(mcontext, SharedPreferencesManager.IS_ATTACHED_TO_NODAL_STATSU, profileModel.getIs_attached_to_nodal_status());

            // Taken from the response meta only when data was present.
            versions[1]=profileModelNew.getMeta().getMaxVersion();

            int rows = updateVersion(resolver, "profile_detail", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");

        }


        // Started without waiting; its errors never reach doWork.
        callTimeApi(mcontext);
    }

    /**
     * Agent customer sync: every locally added customer is sent, whatever the local mark, with
     * documents matched by full name, then changes are pulled page by page when the parent role is
     * "5" or in one call otherwise. Known customers are updated and their hardware replaced by the
     * server's list; the marks are saved only when the pull returned customers.
     */
    private void syncCustomerDescAgent(ContentResolver resolver,String STORE,String GET) throws Exception {

        int[] versions = getversion(resolver, "customer");

        CustomerServerSync customerServerSync = new CustomerServerSync();

        ArrayList<CustomerAtServer> localCustomers = new ArrayList<>();
        // "_id > 0" selects every locally added row regardless of the stored local mark, so rows
        // already sent are included again as long as their addition_source stays LOCAL.
        String selection = "_id > 0 and addition_source = " + Utility.LOCAL;

        Cursor cl;
        cl = resolver.query(
                DbContract.customer_Entry.CONTENT_URI, null,
                selection, null, null);

        Gson gson = new Gson();
        Type collectionType = new TypeToken<HashMap<String, List<DocumentData>>>() {
        }.getType();
        String recordsList = SharedPreferencesManager.getSharedString(mcontext, "KEY_DOCUMENT", "");
        Map<String, List<DocumentData>> map = new HashMap<>();
        if (!recordsList.isEmpty()) {
            map = gson.fromJson(recordsList, collectionType);
        }
        if (cl != null) {
            while (cl.moveToNext()) {
                CustomerAtServer customer = CustomerAtServer.fromCursor(cl);
                String name = cl.getString(cl.getColumnIndexOrThrow("full_name"));

                List<DocumentSendData> documentSendDataList = new ArrayList<>();

                // Documents are matched by full name; customers with no entry are sent with an
                // empty list.
                if (map.containsKey(name)) {
                    List<DocumentData> documentData = map.get(name);
                    for (int i = 0; i < documentData.size(); i++) {
                        DocumentSendData documentSendData = new DocumentSendData(documentData.get(i).getImage(), documentData.get(i).getName());
                        documentSendDataList.add(documentSendData);
                    }
                }
                customer.setDocs_img_url(documentSendDataList);
                localCustomers.add(customer);
            }

            cl.close();
        }

        if (localCustomers.isEmpty())
            Log.d(TAG, "> No local changes to update server");
        else {
            Log.d(TAG, "> Updating remote server with local changes");
            // STORE is called once with every collected customer; answers are matched back through
            // CUSTOMER_OF_ANSWER.
            CustomerGetResponsePut customerGetResponsePut = customerServerSync.putCustomersAtServer(localCustomers, STORE);
            for (CustomerAtServer customerAt : customerGetResponsePut.getCustomers()) {
                ContentValues cv = new ContentValues();
                cv.put("server_cid", customerAt.getId());
                selection = CUSTOMER_OF_ANSWER;
                resolver.update(DbContract.customer_Entry.CONTENT_URI, cv, selection,
                        new String[]{String.valueOf(customerAt.getName()), String.valueOf(customerAt.getId())});

                map.remove(customerAt.getName());

            }

            List<SetTopBoxDetail> hardwareDetails = customerGetResponsePut.getInventory();

            if (hardwareDetails != null) {
                for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                    ContentValues cv = new ContentValues();
                    cv.put("server_id", hardwareDetail.getId());
                    cv.put("c_server_id", hardwareDetail.getCustomer_id());
                    cv.put("addition_source", Utility.SERVER);

                    selection = "c_server_id= ? AND stb_name= ? AND stb_no= ? AND card_no= ?";

                    resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, cv, selection,
                            new String[]{String.valueOf(hardwareDetail.getCustomer_id()),
                                    String.valueOf(hardwareDetail.getSetTopBoxName()),
                                    String.valueOf(hardwareDetail.getSetTopBoxNumber()),
                                    String.valueOf(hardwareDetail.getCardNumber())});
                }
            }
        }
        List<CustomerAtServer> cs;
        List<SetTopBoxDetail> hardwareDetails;

        // Decided by the parent role, since this sync runs for agents.
        if (SharedPreferencesManager.getParentRole().equalsIgnoreCase("5")) {
            CustomerGetResponsePagination customerGetResponsePagination = customerServerSync.getCustomerFromServerPagination(versions[1], GET);
            cs = customerGetResponsePagination.getCustomers().getData();
            // Same page rule as the cable step: getTotal() is read as the last page number, and
            // pages 2 and up are fetched from the agent index path.
            for(int i=2;i<=customerGetResponsePagination.getCustomers().getTotal();i++){
                customerGetResponsePagination=customerServerSync.getCustomerFromServerPagination(versions[1],"/api/agent/customers/index?page="+i);
                cs.addAll(customerGetResponsePagination.getCustomers().getData());
            }
            if (customerGetResponsePagination.getDeleted() != null && customerGetResponsePagination.getDeleted().length > 0) {
                for (int customerId : customerGetResponsePagination.getDeleted()) {
                    Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
                }
            }
            // Hardware for the paginated path comes from a separate agent call made with the
            // server version from before this pull.
            hardwareDetails = customerServerSync.GetCustomersHarwareDetailForAgent(versions[1]).getInventory();
            Log.d("hardwareDetails size",(hardwareDetails != null ? hardwareDetails.size() : 0)+"");

            versions[1] = customerGetResponsePagination.getMeta().getMax_version();
        } else {
            CustomerGetResponse customerGetResponse =
                    customerServerSync.getCustomerFromServer(versions[1], GET);

            versions[1] = customerGetResponse.getMeta().getMax_version();

            cs = customerGetResponse.getCustomers();

            if (customerGetResponse.getDeleted() != null && customerGetResponse.getDeleted().length > 0) {
                for (int customerId : customerGetResponse.getDeleted()) {
                    Utility.removeCustomer(mcontext, Utility.getLocalIdCus(customerId));
                }
            }
            hardwareDetails = customerGetResponse.getHardware_detail();
        }

        if (cs.isEmpty())
            Log.d(TAG, "> No server changes to update local database");
        else {
            Log.d(TAG, "> Updating local database with remote changes");

            CustomerLocalServer CLS = new CustomerLocalServer();

            SparseIntArray IDServertoLocal;
            IDServertoLocal = CLS.IDServertoLocal(mcontext);

            List<ContentValues> customerCVec = new ArrayList<>();

            for (CustomerAtServer customer : cs) {
                int localId = IDServertoLocal.get(customer.getId());
                ContentValues custCV = customer.getContentValues();
                // Known customers are updated and their hardware rows deleted, so only the server
                // list below restores their hardware.
                if (localId == 0) {
                    customerCVec.add(custCV);
                } else {
                    selection = "_id = " + localId;

                    resolver.update(
                            DbContract.customer_Entry.CONTENT_URI, custCV, selection, null);

                    selection = "c_id = " + localId;

                    resolver.delete(DbContract.hardwareDetail_Entry.CONTENT_URI, selection, null);
                }
            }

            ContentValues[] custCVA
                    = customerCVec.toArray(new ContentValues[customerCVec.size()]);
            resolver.bulkInsert(DbContract.customer_Entry.CONTENT_URI,
                    custCVA);


            // Server hardware rows are inserted when their server id is unknown and otherwise
            // overwritten by server_id.
            if (hardwareDetails != null) {
                for (SetTopBoxDetail hardwareDetail : hardwareDetails) {
                    if (!Utility.isHardwareDetailExist(hardwareDetail.getId())) {
                        resolver.insert(DbContract.hardwareDetail_Entry.CONTENT_URI, hardwareDetail.getContentValues());
                    } else {
                        resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, hardwareDetail.getContentValues(), "server_id = " + hardwareDetail.getId(), null);
                    }
                }
            }

            // The local mark becomes the largest customer _id after the inserts.
            String[] MAX_ID_Col = {"MAX( _id)"};
            Cursor cursor = resolver.query(DbContract.customer_Entry.CONTENT_URI, MAX_ID_Col, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        versions[0] = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            int rows = updateVersion(resolver, "customer", versions);
            if (rows == 1)
                Log.d(TAG, "> Sync Log entry updated.");

        }

        Log.d(TAG, "> Finished.");

    }

}
