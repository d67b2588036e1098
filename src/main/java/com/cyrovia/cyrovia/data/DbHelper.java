/*
 * Creates and owns the app's local SQLite schema, and wipes and re-seeds it on demand. The first
 * DbHelper constructed stores itself and its Context in static fields and opens the writable
 * database. deleteDatabase and refreshDatabase reach the in-process DbProvider through a
 * ContentProviderClient, issue delete on nine content URIs, and call addSetting on the stored
 * instance to put the sync_log rows back. onCreate builds every table and seeds sync_log, and
 * onUpgrade drops everything and calls onCreate. getData runs any SQL and returns the rows
 * together with a status message. A DbHelper must be constructed before either static method runs,
 * because both read the static context and instance.
 */
package com.cyrovia.cyrovia.data;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Set only by the first constructor call. Later DbHelper objects leave it and the static
     * context unchanged, and they do not open db in the constructor.
     */
    public static DbHelper instance = null;

    // database name and version
    public static final String DATABASE_NAME = "cyrovia.db";
    /**
     * When a stored database has a lower version than this, SQLiteOpenHelper calls onUpgrade on
     * the next open, which drops and rebuilds the tables.
     */
    private static final int DATABASE_VERSION = 60;


    /**
     * Writable handle opened by the first instance. The static methods pass instance.db to
     * addSetting.
     */
    private SQLiteDatabase db;

    /**
     * Shared by every instance and by the static methods. It holds the Context given to the first
     * constructor call.
     */
    private static Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
        if(instance==null) {
            instance=this;
            this.context= context;
            // Opening here runs onCreate or onUpgrade at once when the file is new or its version
            // is lower, so the schema exists before any static method uses instance.db.
            db=getWritableDatabase();
        }

    }

    /**
     * Synchronized on the DbHelper class, so two calls of this method cannot interleave;
     * refreshDatabase is not synchronized and can still run alongside it. The context parameter is
     * used only for the preference write, while the provider lookup below goes through the static
     * context.
     */
    synchronized public static void deleteDatabase(Context context) {

        SharedPreferencesManager.setSharedString(context,"plan_end_date","");

            // cancel ongoing retrofit requests
        try {
            // The count is read again on every pass and the list is fetched again before each get.
            // The size check keeps get(i) in range if calls finish or start between the two reads.
            for (int i = 0; i < UserListService.getDispatcher().queuedCallsCount(); i++) {
                if(i<UserListService.getDispatcher().queuedCalls().size())
                    UserListService.getDispatcher().queuedCalls().get(i).cancel();
            }
            for (int i = 0; i < UserListService.getDispatcher().runningCallsCount(); i++) {
                if(i<UserListService.getDispatcher().runningCalls().size())
                    UserListService.getDispatcher().runningCalls().get(i).cancel();
            }
        } catch (Exception e) {
            // A failure while cancelling is only logged, so cancelAll and the table wipe below
            // still run.
            Log.d("Exception", e.toString());
        }
        // cancel ongoing retrofit requests
        UserListService.getDispatcher().cancelAll();

        ContentResolver resolver = DbHelper.context.getContentResolver();
        // Looks the provider up by its authority. The client must be released afterwards, which
        // happens at the end of this block.
        ContentProviderClient providerClient = resolver.acquireContentProviderClient("com.cyrovia.cyrovia");
        if (providerClient != null) {
            // getLocalContentProvider returns the provider object only when it runs in this
            // process and null otherwise. In the null case nothing is deleted, but the client is
            // still released.
            DbProvider dbProvider = (DbProvider) providerClient.getLocalContentProvider();
            if(dbProvider!=null) {
                // These calls go straight to the provider object rather than through the
                // ContentResolver.
                dbProvider.delete(DbContract.customer_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.payment_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.payment_Backup.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.product_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.product_rate_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.subscription_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.hardwareDetail_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.shop_balance_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.sync_log_entry.CONTENT_URI, null, null);
                // addSetting appends eight fresh sync_log rows with zero versions. It runs after
                // the sync_log delete, so that delete does not remove the new rows.
                instance.addSetting(instance.db);
            }
            providerClient.release();
        }
    }
    /**
     * Performs the same wipe and re-seed as deleteDatabase, but without cancelling network calls,
     * resetting the preference, or synchronizing. It relies on the static context and instance set
     * by an earlier constructor call.
     */
    public static void refreshDatabase() {
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient providerClient = resolver.acquireContentProviderClient("com.cyrovia.cyrovia");
        if (providerClient != null) {
            DbProvider dbProvider = (DbProvider) providerClient.getLocalContentProvider();
            if(dbProvider!=null) {
                dbProvider.delete(DbContract.customer_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.payment_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.payment_Backup.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.product_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.product_rate_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.subscription_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.hardwareDetail_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.shop_balance_Entry.CONTENT_URI, null, null);
                dbProvider.delete(DbContract.sync_log_entry.CONTENT_URI, null, null);
                instance.addSetting(instance.db);
            }
            providerClient.release();
        }
    }


    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet. onUpgrade also
     * calls it after dropping the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Because of ON CONFLICT IGNORE on product_name, an insert with an existing name is
        // skipped without an error and the older row stays. Under the default collation, names
        // that differ only in case count as different.
        db.execSQL("CREATE TABLE product (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_pid INTEGER , " +
                "product_name TEXT NOT NULL, " +
                "hsn_code TEXT , " +
                "product_desc TEXT , " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT, " +
                "addition_source INTEGER, " +
                "delivery_charge_in_cur  REAL, " +
                "status_date TEXT , " +
                "active_yn INTEGER NOT NULL, " +
                "gst REAL , " +
                "child_ids TEXT , " +
                "genre TEXT , " +
                "hd_sd TEXT , " +
                "pay_fta TEXT , " +
                "is_bouquet INTEGER , " +
                "channel_price  REAL, " +
                "broadcaster  TEXT, " +
                "product_code  TEXT, " +
                "category_id INTEGER, " +
                " UNIQUE (product_name) ON CONFLICT IGNORE" +
                ");");

        // SQLite checks the foreign keys declared here and in later tables only when foreign key
        // enforcement is switched on for the connection. Nothing in this class switches it on.
        db.execSQL("CREATE TABLE product_rate (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "product_id INTEGER," +
                "frequency_id INTEGER, " +
                "product_bill_type_id INTEGER, " +
                "rate_amount REAL, " +
                "start_date TEXT NOT NULL, " +
                "end_date TEXT , " +
                "addition_source INTEGER, " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT, " +

                " FOREIGN KEY (product_id)" + " REFERENCES " + "product (_id) " +
                ") ;");

        // Duplicate full_name inserts are dropped the same way as duplicate product names.
        // bill_name, active_yn and security_deposit have no default, so an insert without them
        // fails.
        db.execSQL("CREATE TABLE customer (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_cid INTEGER, " +
                "full_name TEXT NOT NULL , " +
                "remark TEXT , " +
                "follow_up_date TEXT , " +
                "follow_up_comments TEXT , " +
                "bill_name TEXT NOT NULL , " +
                "locality TEXT , " +
                "seq_no REAL, " +
                "email TEXT , " +
                "mobile1 TEXT , " +
                "mobile2 TEXT , " +
                "billing_address TEXT , " +
                "delivery_address TEXT , " +
                "last_bill_date TEXT, " +
                "last_bill_amount REAL, " +
                "last_payment_timestamp TEXT, " +
                "last_payment_amount REAL, " +
                "last_payment_mode TEXT , " +
                "balance_amount REAL, " +
                "unbilled_amount REAL , " +
                "unbilled_date TEXT , " +
                "addition_source INTEGER, " +
                "create_timestamp TEXT , " +
                "upd_timestamp TEXT , " +
                "bill_type INTEGER , " +
                "bill_frequency INTEGER , " +
                "generate_bill INTEGER , " +
                "is_paid_online INTEGER , " +
                "customer_delivery_charge_in_cur REAL, " +
                "active_yn INTEGER NOT NULL, " +
                "status_date TEXT , " +
                "gst_no TEXT , " +
                "igst_applicable INTEGER , " +
                "security_deposit REAL NOT NULL , " +
                "due_date TEXT , " +
                "customer_code TEXT , " +
                "latitude REAL, " +
                "longitude REAL, " +
                " UNIQUE (full_name) ON CONFLICT IGNORE" +
                ");");


        db.execSQL("CREATE TABLE subscription (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "customer_id INTEGER," +
                "product_id INTEGER," +
                "qty FLOAT, " +
                "start_date TEXT NOT NULL, " +
                "end_date TEXT , " +
                "addition_source INTEGER, " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT, " +
                " FOREIGN KEY (product_id)" + " REFERENCES " + "product (_id) " +
                " , "+
                " FOREIGN KEY (customer_id)" + " REFERENCES " + "customer (_id) " +
                ");");

        // payment_backup below has exactly the same columns as this table.
        db.execSQL("CREATE TABLE payment (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "customer_id INTEGER," +
                "paid_amount REAL, " +
                "discount REAL, " +
                "payment_amount REAL, " +
                "mode INTEGER, " +
                "addition_source INTEGER, " +
                "record_timestamp TEXT , " +
                "source_name TEXT , " +
                "comment TEXT , " +
                "image_url TEXT , " +
                "signature BLOB , " +
                " FOREIGN KEY (customer_id)" + " REFERENCES " + "customer (_id) " +
                ");");


        db.execSQL("CREATE TABLE payment_backup (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "customer_id INTEGER," +
                "paid_amount REAL, " +
                "discount REAL, " +
                "payment_amount REAL, " +
                "mode INTEGER, " +
                "addition_source INTEGER, " +
                "record_timestamp TEXT , " +
                "source_name TEXT , " +
                "comment TEXT , " +
                "image_url TEXT , " +
                "signature BLOB , " +
                " FOREIGN KEY (customer_id)" + " REFERENCES " + "customer (_id) " +
                ");");


        db.execSQL("CREATE TABLE shop_balance (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "customer_id INTEGER," +
                "payment_amount REAL, " +
                "type INTEGER, " +
                "record_timestamp TEXT , " +
                "comment TEXT, " +
                "image BLOB, " +
                "date TEXT, " +
                " FOREIGN KEY (customer_id)" + " REFERENCES " + "customer (_id) " +
                ");");

        // Unlike the tables above, this table and product_status have no matching delete call in
        // deleteDatabase or refreshDatabase.
        db.execSQL("CREATE TABLE product_extra_rate (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "product_id INTEGER, " +
                "start_date TEXT, " +
                "end_date TEXT, " +
                "delivery_in_cur REAL, " +
                "delivery_in_perc REAL, " +
                "discount_in_cur REAL, " +
                "discount_in_perc REAL, " +
                "addition_source INTEGER, " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT " +
                ");");

        db.execSQL("CREATE TABLE product_status (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "product_id INTEGER, " +
                "start_date TEXT, " +
                "end_date TEXT, " +
                "active_yn INTEGER, " +
                "addition_source INTEGER, " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT " +
                ");");

        // Holds one row per table name, seeded by addSetting, with local_version and
        // server_version starting at 0.
        db.execSQL("CREATE TABLE sync_log (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "table_name TEXT," +
                "local_version INTEGER ," +
                "server_version INTEGER, " +
                "last_sync_timestamp TEXT, " +
                "last_sync_status INTEGER, " +
                "create_timestamp TEXT, " +
                "upd_timestamp TEXT " +
                " );");



        // Rows are keyed by server_id, so an insert whose server_id is already present is ignored.
        db.execSQL("CREATE TABLE hardware_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_id INTEGER," +
                "c_id INTEGER," +
                "c_server_id TEXT ," +
                "stb_name TEXT, " +
                "membership_no TEXT , " +
                "stb_no TEXT, " +
                "card_no TEXT, " +
                "addition_source INTEGER , "+
                " UNIQUE (server_id) ON CONFLICT IGNORE" +
                ");");




        // SQLiteOpenHelper runs onCreate inside a transaction. An exception thrown while seeding
        // therefore rolls back the new tables as well.
        addSetting(db);

    }

    /**
     * Every version change drops all eleven tables and rebuilds them. Local data that has not been
     * synced is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS product");
        db.execSQL("DROP TABLE IF EXISTS product_rate");
        db.execSQL("DROP TABLE IF EXISTS customer");
        db.execSQL("DROP TABLE IF EXISTS subscription");
        db.execSQL("DROP TABLE IF EXISTS payment");
        db.execSQL("DROP TABLE IF EXISTS payment_backup");
        db.execSQL("DROP TABLE IF EXISTS shop_balance");
        db.execSQL("DROP TABLE IF EXISTS sync_log");
        db.execSQL("DROP TABLE IF EXISTS hardware_detail");
        db.execSQL("DROP TABLE IF EXISTS product_extra_rate");
        db.execSQL("DROP TABLE IF EXISTS product_status");
        // Rebuilds the schema and re-seeds sync_log, because onCreate ends with addSetting.
        onCreate(db);

    }

    /**
     * Inserts one sync_log row for each of eight table names, each with zero versions,
     * last_sync_status 0 and Utility.LOW_DATE as the last sync time. One ContentValues is reused
     * and only table_name is overwritten, so every other column is the same across the eight rows.
     * On failure insert returns -1 instead of throwing, and that result is not checked.
     */
    private void addSetting(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("server_version", 0);
        contentValues.put("local_version", 0);
        contentValues.put("last_sync_status", 0);
        contentValues.put("last_sync_timestamp", Utility.LOW_DATE);
        contentValues.put("create_timestamp", Utility.getCurrentDateTime());
        contentValues.put("upd_timestamp", Utility.getCurrentDateTime());

        contentValues.put("table_name", "product");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "product_rate");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "customer");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "subscription");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "payment");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "payment_backup");
        db.insert("sync_log", null, contentValues);
        contentValues.put("table_name", "shop_balance");
        db.insert("sync_log", null, contentValues);
        // profile_detail gets a sync_log row even though onCreate creates no table of that name.
        contentValues.put("table_name", "profile_detail");
        db.insert("sync_log", null, contentValues);
    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Runs any SQL string with no bind arguments and returns two cursors. Index 0 holds the result
     * rows positioned on the first row, or null when there are none; index 1 is a one-column
     * cursor named mesage holding Success or the exception message. For example, a SELECT on an
     * empty table gives [null, Success].
     */
    public ArrayList<Cursor> getData(String Sql){
        // This local shadows the field. getWritableDatabase hands back the already-open handle
        // when there is one.
        SQLiteDatabase db = this.getWritableDatabase();
        String[] columns = new String[] { "mesage" };
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are filled with null first so that set(0, ...) and set(1, ...) are valid
        // indexes. The capacity passed to the ArrayList does not create the slots.
        alc.add(null);
        alc.add(null);


        try{
            Cursor c = db.rawQuery( Sql, null);

            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            if (null != c && c.getCount() > 0) {

                alc.set(0,c);
                // The cursor is left open and returned, so the caller owns closing it.
                c.moveToFirst();

                return alc ;
            }
            // An empty result is closed here, so slot 0 stays null.
            if (null != c) c.close();
            return alc;
        } catch(SQLException sqlEx){
            // The empty-string concatenation turns a null message into the text null instead of
            // storing a null value.
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });

            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;
        }

    }


}
