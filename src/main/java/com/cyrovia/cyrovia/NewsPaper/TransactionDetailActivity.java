/*
 * Displays the details of one transaction whose type and id arrive as the "txn_type" and "txn_id"
 * intent extras. Type 1 fetches a single record through GetTransDetail and fills the scroll view's
 * text fields. It keeps that record in transactionDetail so the go-to-customer button can open the
 * customer's screen. Any other type fetches a list through GetTransDetaiTwo, hides the scroll view
 * and the customer button, shows the first row's bank details in the rl_type2 block and lists
 * every row through TransSheetAdapter. The shared progress dialog is shown before the request and
 * dismissed in every callback.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.TransSheetAdapter;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.JustTxnId;
import com.cyrovia.cyrovia.model.TransactionDetailNew;
import com.cyrovia.cyrovia.model.TransactionDetailTwo;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.text.ParseException;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

public class TransactionDetailActivity extends AppCompatActivity {
    private TextView tv_transaction_id, tv_customerName, tx_transactionIdType2, tx_bank;
    private TextView txt_amount, tv_payment_mode, tv_charge, tv_eta, tv_date;
    /**
     * Null until a successful type-1 response arrives; the customer button reads it, so taps
     * before then do nothing.
     */
    private TransactionDetailNew transactionDetail;
    private RelativeLayout rl_type2;
    private TextView tx_transferredAmt;
    private RecyclerView lv_balance;
    private TransSheetAdapter balanceSheetAdapter;
    private ProgressDialog progressDialog;
    private ScrollView scrollview;
    private RelativeLayout rl_bottom;
    private Button btn_gotocustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        setUpViews();
    }

    private void setUpViews() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.transaction_detail_labell);
        }
        tv_customerName = findViewById(R.id.tv_customerName);
        tv_transaction_id = findViewById(R.id.tv_transaction_id);
        tx_transactionIdType2 = findViewById(R.id.tx_transactionId);
        tx_bank = findViewById(R.id.tx_bank);
        lv_balance = findViewById(R.id.lv_balance);
        // The RecyclerView gets its layout manager up front so the adapter set later in the type-2
        // callback can lay out rows.
        lv_balance.setLayoutManager(new LinearLayoutManager(this));
        tx_transferredAmt = findViewById(R.id.tx_transferredAmt);
        rl_type2 = findViewById(R.id.rl_type2);
        txt_amount = findViewById(R.id.txt_amount);
        Button btn_Premuim = findViewById(R.id.btn_Premuim);
        scrollview = findViewById(R.id.scrollview);
        rl_bottom = findViewById(R.id.rl_bottom);
        btn_gotocustomer = findViewById(R.id.btn_gotocustomer);
        tv_date = findViewById(R.id.tv_date);
        String[] premuim = Utility.getPremuim(this);
        // The upgrade button shows only when the first plan value equals "FREE" ignoring case;
        // null, empty or any other value hides it.
        if (premuim[0] != null && !premuim[0].isEmpty() && premuim[0].equalsIgnoreCase("FREE")) {
            btn_Premuim.setVisibility(View.VISIBLE);
        } else btn_Premuim.setVisibility(View.GONE);
        btn_Premuim.setOnClickListener(view -> startActivity(new Intent(this, BuyPremiumActivity.class)));
        btn_gotocustomer.setOnClickListener(view -> {
            if (transactionDetail != null && transactionDetail.getData() != null) {
                // The server-side customer id from the transaction is mapped to a local id through
                // IDServertoLocal. That local id, not the server one, is what
                // CustomerDetailNewActivity receives under CUSTOMER_EXTRA_TAG.
                int customerID = new CustomerLocalServer().IDServertoLocal(this).get(transactionDetail.getData().getCustomer_id());
                Intent intent = new Intent(this, CustomerDetailNewActivity.class);
                intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerID);
                intent.putExtra("customer_name", transactionDetail.getData().getName());
                startActivity(intent);
            }
        });
        tv_payment_mode = findViewById(R.id.tv_payment_mode);
        tv_charge = findViewById(R.id.tv_charge);
        tv_eta = findViewById(R.id.tv_eta);
        progressDialog = new ProgressDialog(this);
        // Without extras there is no request and no dialog. If extras exist but a key is missing,
        // getInt yields 0: a missing "txn_type" takes the non-1 branch, and a missing "txn_id"
        // requests id 0.
        if (getIntent().getExtras() != null)
            api_call(getIntent().getExtras().getInt("txn_type"), getIntent().getExtras().getInt("txn_id"));
    }

    /**
     * Both Call objects are built from the same JustTxnId, but only the one matching type is
     * enqueued. For example, type 1 with id 42 sends only GetTransDetail, while type 0, 2 or 3
     * sends only GetTransDetaiTwo.
     */
    private void api_call(int type, int txtId) {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        UserListInterface UserListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        JustTxnId id = new JustTxnId();
        id.setTxn_id(txtId);
        final retrofit2.Call<TransactionDetailNew> rbcType1 = UserListInterface.GetTransDetail(id);
        final retrofit2.Call<TransactionDetailTwo> rbcType2 = UserListInterface.GetTransDetaiTwo(id);
        if (type == 1) {
            scrollview.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.VISIBLE);
            // Type 1 shows the scroll view and bottom bar and hides the type-2 block; the customer
            // button keeps its layout visibility.
            rl_type2.setVisibility(View.GONE);
            rbcType1.enqueue(new Callback<TransactionDetailNew>() {
                @Override
                public void onResponse(@NonNull retrofit2.Call<TransactionDetailNew> call, @NonNull Response<TransactionDetailNew> response) {
                    // Any exception from dismiss is logged instead of propagating, so the response
                    // handling below still runs.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    // A non-success status, null body or null data leaves the fields as laid out,
                    // with no message to the user.
                    if (response.isSuccessful()) {
                        transactionDetail = response.body();
                        if (transactionDetail != null) {
                            if (transactionDetail.getData() != null) {
                                tv_customerName.setText(transactionDetail.getData().getName());
                                tv_transaction_id.setText(transactionDetail.getData().getTxn_id());
                                txt_amount.setText(Utility.format_amount_in_cur(transactionDetail.getData().getTxn_amount()));
                                // If the date from the response cannot be parsed, the raw string
                                // is shown instead.
                                try {
                                    tv_date.setText(Utility.format_date_ui_from_db(transactionDetail.getData().getTxn_date()));
                                } catch (ParseException e) {
                                    tv_date.setText(transactionDetail.getData().getTxn_date());
                                    Log.d("Exception", e.toString());
                                }
                                tv_payment_mode.setText(transactionDetail.getData().getPayment_mode());
                                tv_charge.setText(Utility.format_amount_in_cur(transactionDetail.getData().getCharges()));
                                tv_eta.setText(transactionDetail.getData().getEta());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<TransactionDetailNew> call, @NonNull Throwable throwable) {
                    // Failure only closes the dialog; nothing is shown to the user.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            });
        } else {
            scrollview.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            // The customer button is hidden here because transactionDetail is filled only by the
            // type-1 path.
            btn_gotocustomer.setVisibility(View.GONE);
            rl_type2.setVisibility(View.VISIBLE);
            rbcType2.enqueue(new Callback<TransactionDetailTwo>() {
                @Override
                public void onResponse(@NonNull retrofit2.Call<TransactionDetailTwo> call, @NonNull Response<TransactionDetailTwo> response) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    if (response.isSuccessful()) {
                        TransactionDetailTwo transactionData = response.body();
                        if (transactionData != null) {
                            List<TransactionDetailTwo.TransactionData> data = transactionData.getData();
                            // Only the first row supplies the bank transaction id, bank and
                            // transferred amount. An empty list leaves those fields unset but
                            // still attaches an adapter with no rows.
                            if (!data.isEmpty()) {
                                tx_transactionIdType2.setText(data.get(0).getBank_txn_id());
                                tx_bank.setText(data.get(0).getBank());
                                tx_transferredAmt.setText(Utility.format_amount_in_cur(data.get(0).getTransferred_amount()));
                            }
                            // The adapter receives the whole list, including the first row already
                            // shown above.
                            balanceSheetAdapter = new TransSheetAdapter(data, TransactionDetailActivity.this);
                            lv_balance.setAdapter(balanceSheetAdapter);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<TransactionDetailTwo> call, @NonNull Throwable throwable) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home runs the default back behaviour rather than calling finish directly.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // As on the charge screen, the activity is attached to the context returned by
        // LocaleHelper.onAttach.
        Context context = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }
}
