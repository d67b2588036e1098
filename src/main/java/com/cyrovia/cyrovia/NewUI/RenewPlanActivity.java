/*
 * Renews a customer's plan, starting from the customer id, last bill date, bill frequency and
 * balance passed in the intent extras. Two cursor loaders fetch the customer's subscriptions and
 * the product list. Together they fill a plan spinner and preselect the current plan, and
 * getPlanPrice then derives price, GST and total from the local product_rate table. The discount
 * field, day-count field and date picker update shared fields (discount, bill_frequancy, upd_date,
 * due_date_db, total) that both buttons read. Renewing without payment maps local ids to server
 * ids and posts a RenewModel through Retrofit. Renewing with payment first records a cash payment
 * and zeroes the customer's balance locally, then clicks the other button to send the same
 * request.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.RenewModel;
import com.cyrovia.cyrovia.model.RenewResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RenewPlanActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, DatePickerDialog.OnDateSetListener {
    /**
     * Both fields refer to this activity, kept as separate Context and Activity handles for the
     * anonymous listeners and callbacks below.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    /**
     * total is always gst + planPriceDouble + balance_amt - discount, recomputed by getPlanPrice
     * and the discount watcher; for example price 500 at 18% gives gst 90, and with balance 200
     * and discount 50 the total is 740.
     */
    private double total,  gst, balance_amt, planPriceDouble;
    private TextView tvtotalbal, tvgstlabel, tvgstvalue, tvrenewaldate, tvexpiredate, tvplanprice, tvcurrentPlan;
    private TextView btnrenewWithoutPayment;
    /**
     * bill_frequancy is the plan validity in days, and gstPrc is the GST percentage taken from the
     * gst column of the first subscription row.
     */
    private int bill_frequancy, customer_ID, gstPrc;
    /**
     * bill_date holds the last bill date in database format from the intent; product_id is the
     * product of the subscription row with the latest end_date.
     */
    private String bill_date, product_id;
    private Spinner spplans;
    /**
     * upd_date is the renewal date sent to the server and min_date is the earliest date the picker
     * allows; both start at the day after bill_date.
     */
    private DateGeneral upd_date, min_date;
    private int discount = 0;
    private final UpdateGenralResponse responseUI = new UpdateGenralResponse();
    /**
     * due_date only does the day arithmetic; its result is stored in due_date_db, which is shown
     * as the expiry and sent as the due date.
     */
    private final DateGeneral due_date = new DateGeneral();
    private String due_date_db = "";
    /**
     * These two lists run in parallel: position i holds a product name shown in the spinner and
     * that product's local id, and onLoadFinished rebuilds both together.
     */
    private final List<String> productList = new ArrayList<>();
    private final List<String> productIDList = new ArrayList<>();
    //Queries for Products
    private static final int PRODUCTLIST_LOADER = 0;
    /**
     * Column order matters because onLoadFinished reads index 0 as the id and index 1 as the name.
     */
    private static final String[] PRODUCTLIST_COLUMNS = {
            "_id",
            "product_name",
            "product_desc"
    };

    private static final int SUBSCRIPTION_LOADER = 2;
    /**
     * onLoadFinished reads these by index: 2 is product_id, 6 is product_name and 7 is gst; the
     * _id column is qualified with the table name because the query joins tables.
     */
    private static final String[] SUBSCRIPTION_COLUMN = {
            "subscription._id",
            "customer_id",
            "product_id",
            "qty",
            "start_date",
            "end_date",
            "product_name",
            "gst"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_plan);
        TextView btnrenewWithPayment = findViewById(R.id.btn_renewWithPayment);
        btnrenewWithoutPayment = findViewById(R.id.btn_renewWithoutPayment);
        tvtotalbal = findViewById(R.id.tv_total_bal);
        TextView tvPreviousBal = findViewById(R.id.tv_pervious_bal);
        tvgstvalue = findViewById(R.id.tv_gst_value);
        tvgstlabel = findViewById(R.id.tv_gst_label);
        EditText etDiscount = findViewById(R.id.et_discount);
        tvrenewaldate = findViewById(R.id.tv_renewal_date);
        tvplanprice = findViewById(R.id.tv_plan_price);
        tvexpiredate = findViewById(R.id.tv_expire_date);
        EditText etNumberOfDays = findViewById(R.id.et_numberOfDays);
        spplans = findViewById(R.id.sp_plans);
        TextView tvLastDueDate = findViewById(R.id.tv_last_due_date);
        tvcurrentPlan = findViewById(R.id.tv_currentPlan);
        TextView tvCustomerName = findViewById(R.id.tv_customerName);
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Renew Plan");
        }
        upd_date = new DateGeneral();
        min_date = new DateGeneral();
        // Without extras, customer_ID stays 0, bill_date stays null and none of the date or
        // balance labels are filled.
        if(mActivity != null && mActivity.getIntent().getExtras()!= null)
        {
            customer_ID = mActivity.getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
            String customer_Name = mActivity.getIntent().getStringExtra("customer_name");
            bill_date = mActivity.getIntent().getStringExtra(Utility.BILL_DATE_EXTRA_TAG);
            bill_frequancy = mActivity.getIntent().getExtras().getInt(Utility.BILL_FREQUENCY);
            balance_amt = mActivity.getIntent().getExtras().getDouble(Utility.BAL_AMOUNT);
            tvCustomerName.setText(getString(R.string.customer_name) + ": " +customer_Name);
            // getInt returns 0 both for a stored zero and for a missing key, and either case falls
            // back to a 30 day validity.
            if(bill_frequancy != 0)
            {
                etNumberOfDays.setText(String.valueOf(bill_frequancy));
            }
            else
            {
                bill_frequancy = 30;
                etNumberOfDays.setText(String.valueOf(30));
            }
            try {
                // The renewal starts the day after the last bill date, and the due date counts
                // bill_frequancy days from that day; a ParseException is only logged and leaves
                // the later labels in this block unset.
                due_date_db = due_date.set_noOfDays_date_from_dbformat(Utility.get_next_date_from_dbformat(bill_date), bill_frequancy);
                tvrenewaldate.setText(Utility.format_date_ui_from_db(Utility.get_next_date_from_dbformat(bill_date)));
                tvLastDueDate.setText(getString(R.string.last_bill_date) + ": " + Utility.format_date_ui_from_db(bill_date));
                tvexpiredate.setText(Utility.format_date_ui_from_db(due_date_db));
                min_date.setFromDbDate(Utility.get_next_date_from_dbformat(bill_date));
                upd_date.setFromDbDate(Utility.get_next_date_from_dbformat(bill_date));
                tvPreviousBal.setText(Utility.format_amount_in_cur(balance_amt));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
        etNumberOfDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty())
                {
                    try {
                        // A typed day count becomes the plan validity and moves the due date, still
                        // counted from the day after the last bill date.
                        bill_frequancy = Integer.parseInt(s.toString());
                        // The due date is recomputed from bill_date, not from upd_date, so a
                        // renewal date picked earlier is not used here.
                        due_date_db = due_date.set_noOfDays_date_from_dbformat(Utility.get_next_date_from_dbformat(bill_date), bill_frequancy);
                        tvexpiredate.setText(Utility.format_date_ui_from_db(due_date_db));
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                }
                else
                {
                    // With an empty field, only the toast is shown and the previous bill_frequancy
                    // and due date stay as they were.
                    Toast.makeText(mContext, getString(R.string.pleaseentervalidnumberofdays), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The discount is a whole number taken off the current total; for example gst 90,
                // price 500 and balance 200 with 50 typed give 740, and clearing the field gives
                // 790.
                if(!s.toString().isEmpty())
                {
                 discount = Integer.parseInt(s.toString());
                  total = gst+ planPriceDouble + balance_amt - discount;
                  tvtotalbal.setText(Utility.format_amount_in_cur(total));
                }
                else
                {
                    discount = 0;
                    total = gst+ planPriceDouble + balance_amt;
                    tvtotalbal.setText(Utility.format_amount_in_cur(total));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the renewal date opens the picker, which is bounded below by min_date.
        tvrenewaldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        spplans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes productIDList, which has the same order as the
                // adapter's names, so the selected product's local id is what gets priced.
                String pos = String.valueOf(productIDList.get(parent.getSelectedItemPosition()));
                getPlanPrice(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Either loader may finish first; onLoadFinished preselects the plan and prices it after
        // each one.
        LoaderManager.getInstance(this).initLoader(SUBSCRIPTION_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(PRODUCTLIST_LOADER, null,this);
        btnrenewWithPayment.setOnClickListener(v -> RecordPayment());
        btnrenewWithoutPayment.setOnClickListener(v -> {
            RenewModel renewModel = new RenewModel();
            CustomerLocalServer customer = new CustomerLocalServer();
            ProductLocalServer product = new ProductLocalServer();
            // Local customer and product ids are translated to server ids, and SparseIntArray.get
            // returns 0 for an id with no mapping.
            SparseIntArray customerIdsse = customer.IDLocaltoServer(mContext);
            int cusid = customerIdsse.get(customer_ID);
            SparseIntArray productidsse = product.IDLocaltoServer(mContext);
            int selected = spplans.getSelectedItemPosition();
            // With no spinner selection (position -1) the current plan's product_id is used
            // instead, and if that is also null the product id sent is 0.
            String selectedId = selected >= 0 ? productIDList.get(selected) : product_id;
            int prdid = selectedId != null ? productidsse.get(Integer.parseInt(selectedId)) : 0;
            renewModel.setCustomerId(cusid);
            renewModel.setDiscount(discount);
            renewModel.setGst(gst);
            renewModel.setPlanPrice(planPriceDouble);
            renewModel.setDueDate(due_date_db);
            renewModel.setPlanValidity(bill_frequancy);
            renewModel.setProductId(String.valueOf(prdid));
            try {
                // If formatting fails, the renewal date is left unset on the model but the request
                // is still sent.
                renewModel.setRenewalDate(upd_date.format_date_db());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            renewModel.setTotal(total);
            // The subtotal leaves out the carried balance, so it equals gst + price - discount;
            // with the example figures that is 740 - 200 = 540.
            renewModel.setSubTotal(total-balance_amt);
            api_call(renewModel);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting both loaders whenever the screen resumes reloads the cursors, which runs
        // onLoadFinished again and reprices the selected plan.
        LoaderManager.getInstance(this).restartLoader(SUBSCRIPTION_LOADER, null, this);
        LoaderManager.getInstance(this).restartLoader(PRODUCTLIST_LOADER, null,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle args) {
        String selection;
        // Only this customer's subscriptions are loaded, with the newest end_date first, so the
        // first row is treated as the current plan.
        if(i == SUBSCRIPTION_LOADER)
        {
            selection = "customer_id = " + customer_ID ;
            return new CursorLoader(mActivity,
                    DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_NAME,
                    SUBSCRIPTION_COLUMN,
                    selection,
                    null,
                    "end_date desc , product_name ASC");
        }
        else
        {
            selection = null;
            String[] selectionArgs = null;
            // This class always passes null args, so every product is listed; a Bundle with
            // searchName would narrow the list to names containing that text.
            if (args != null) {
                selection = "product_name LIKE ?";
                selectionArgs = new String[]{"%" + args.getString("searchName") + "%"};
            }
            return new CursorLoader(mActivity,
                    DbContract.product_Entry.CONTENT_URI,
                    PRODUCTLIST_COLUMNS,
                    selection,
                    selectionArgs,
                    "LOWER(product_name) ASC");

        }

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
       // A null or empty cursor changes nothing, leaving the spinner, labels and prices as they
       // were.
       if(cursor != null && cursor.getCount()>0)
       {
           if(loader.getId() == SUBSCRIPTION_LOADER)
           {
               // Only the first row, the latest subscription, is read.
               cursor.moveToFirst();
               String product_number = cursor.getString(2);
               product_id = product_number;
               String current_Plan = cursor.getString(6);
               tvcurrentPlan.setText(getString(R.string.currentPlan)+ ": " + current_Plan);
               gstPrc = cursor.getInt(7);
               tvgstlabel.setText(getString(R.string.gst) +"(" + cursor.getString(7)+"%)");
           }
           else
           {
               // The lists are cleared before refilling so that a restarted loader does not add
               // duplicate entries.
               productIDList.clear();
               productList.clear();
               if (cursor.moveToFirst()) {
                   do {
                       String productId = cursor.getString(0);
                       productIDList.add(productId);
                       String productName = cursor.getString(1);
                       productList.add(productName);

                   } while (cursor.moveToNext());
               }
               ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, productList);
               spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               spplans.setAdapter(spinnerArrayAdapter);
           }
           // Whichever loader finishes last preselects the customer's current plan: product_id
           // comes from the subscription cursor, the positions from the product list.
           if (productIDList.contains(product_id)) {
               spplans.setSelection(productIDList.indexOf(product_id));
           }
           // If the product list finishes before the subscriptions, product_id is still null, the
           // query compares product_id with NULL, matches no rows, and price and GST are shown as
           // 0 until the next call.
           getPlanPrice(product_id);
       }
    }

    /**
     * Reads the first rate_amount for the product from product_rate, using the helper's shared
     * instance. It then sets gst to price * gstPrc / 100 and recomputes the total. If there is no
     * row, price and GST become 0 and the total is just balance minus discount.
     */
    private void getPlanPrice(String productId)
    {
        DbHelper mDbHelper = DbHelper.instance;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query =  "SELECT rate_amount FROM product_rate where product_id = " + productId ;
        String rate_amount = "rate_amount";
        Cursor mCursor = db.rawQuery(query, null);
        if(mCursor != null && mCursor.getCount()>0)
        {
            mCursor.moveToFirst();
            int columnIndex = mCursor.getColumnIndexOrThrow(rate_amount);
            String rateAmountStr = mCursor.getString(columnIndex);
            planPriceDouble = Double.parseDouble(rateAmountStr);
            // Because planPriceDouble is a double, the division keeps fractions: price 499 at 5%
            // gives 24.95.
            gst = (planPriceDouble*gstPrc)/100;
            tvgstvalue.setText(Utility.format_amount_in_cur(gst));
            tvplanprice.setText(Utility.format_amount_in_cur(planPriceDouble));
            total = gst + planPriceDouble + balance_amt - discount;
            tvtotalbal.setText(Utility.format_amount_in_cur(total));

        }
        else
        {
            planPriceDouble = 0;
            gst = 0;
            tvplanprice.setText(Utility.format_amount_in_cur(planPriceDouble));
            tvgstvalue.setText(Utility.format_amount_in_cur(gst));
            total = gst + planPriceDouble + balance_amt - discount;
            tvtotalbal.setText(Utility.format_amount_in_cur(total));
        }
        // Only the cursor is closed; the database handle from the helper stays open.
        if(mCursor != null)
        {
            mCursor.close();
        }
    }
    // For Date Picker
    private void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        try {
            // The minimum date goes to the fragment as a database-format string; if formatting
            // fails, the fragment receives no minimum.
            args.putString(Utility.MIN_DATE_ARG, min_date.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String due_date1;
        // DatePicker months are zero-based, so one is added before building the DateGeneral.
        upd_date = new DateGeneral(year, monthOfYear + 1, dayOfMonth);
        try {
            tvrenewaldate.setText(upd_date.format_date_ui());
            // After a renewal date is picked, the due date counts bill_frequancy days from that
            // date.
            due_date1 = due_date.set_noOfDays_date_from_dbformat(upd_date.format_date_db(), bill_frequancy);
            due_date_db = due_date1;
            tvexpiredate.setText(Utility.format_date_ui_from_db(due_date1));
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
    /**
     * Inserts a CASH payment row for the full total, then sets the customer's balance to 0 and
     * stores the payment details on the customer row. The success toast shows only when the insert
     * returned a URI and exactly one customer row was updated. The server renewal is triggered
     * either way.
     */
    private void RecordPayment() {
        ContentValues holder = new ContentValues();
        holder.put("customer_id", customer_ID);
        holder.put("paid_amount", total);
        holder.put("discount", discount);
        holder.put("payment_amount", total);
        holder.put("mode", "CASH");
        holder.put("source_name", "You");
        holder.put("addition_source", Utility.LOCAL);
        holder.put("record_timestamp",Utility.getCurrentDateTime());
        // The signature is stored as SQL NULL; the cast picks the byte[] overload of put.
        holder.put("signature", (byte[]) null);
        Uri checkUri = mActivity.getContentResolver().insert(DbContract.payment_Entry.CONTENT_URI, holder);
        ContentValues holder1 = new ContentValues();
        holder1.put("last_payment_amount", total);
        holder1.put("balance_amount", 0);
        holder1.put("last_payment_timestamp", Utility.getCurrentDateTime());
        holder1.put("last_payment_mode", "CASH");
        holder1.put("upd_timestamp" , Utility.getCurrentDateTime());
        String where_cause = "_id = " + customer_ID;
        int checkUri1 = mActivity.getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, holder1, where_cause, null);
        if (checkUri1 == 1 && checkUri != null)
        {
            Toast.makeText(mActivity, R.string.payment_record_success, Toast.LENGTH_SHORT).show();
        }
        // performClick runs the other button's listener at once, so the renewal is sent with the
        // same total and discount, and balance_amt still holds the balance from before this
        // payment.
        btnrenewWithoutPayment.performClick();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so that resources and strings resolve from
        // the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Shows a progress dialog and posts the model to the bill-without-payment path, using the
     * media type string passed to createService. The dialog is dismissed in both callbacks. A
     * response is reported through the single responseUI field, which every call reuses.
     */
    private void api_call(RenewModel renewModel) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        //instantiate retrofit class and call interface api class
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<RenewResponse> model = service.RenewBill(renewModel, "/api/balance/bill-with-out-payment");
        model.enqueue(new Callback<RenewResponse>() {
            @Override
            public void onResponse(Call<RenewResponse> call, Response<RenewResponse> response) {
                // An unsuccessful HTTP status or an empty body skips this block, so responseUI
                // keeps whatever message and status it had before, and that is still posted below.
                if (response.isSuccessful() && response.body() != null) {
                    RenewResponse model = response.body();
                    // Only status code 1 in the body counts as success; any other code posts the
                    // server's message with status 0.
                    if (model.getResponse().getStatusCode() == 1) {
                        responseUI.setMessage(model.getResponse().getMessage());
                        responseUI.setStatus_code(1);
                    } else {
                        responseUI.setMessage(model.getResponse().getMessage());
                        responseUI.setStatus_code(0);
                    }
                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<RenewResponse> call, Throwable t) {
                // Network errors (IOException) and bodies Gson could not parse
                // (JsonSyntaxException) both show the connect-to-internet message; any other
                // throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }
}
