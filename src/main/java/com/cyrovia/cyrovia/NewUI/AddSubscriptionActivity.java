/*
 * Shows a customer's available products in a list, lets the user pick some, and sends the picks
 * with the request id to the server for approval. When the server answers with a body, the
 * activity wipes that customer's local subscription rows and inserts the ones the server returned,
 * mapping server ids to local ids first. The customer name, server customer id, request id and
 * product list all come from the launching Intent in onCreate. They are kept in fields that the
 * menu, the approve call and the delete call read later. A menu action can open the customer's
 * detail screen or, after a confirm dialog, ask the server to delete the request.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ApproveAlterResponse;
import com.cyrovia.cyrovia.model.SubscriptionAtServer;
import com.cyrovia.cyrovia.model.SubscriptionGetResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSubscriptionActivity extends AppCompatActivity {

    /**
     * Kept as the activity itself so callbacks and menu handlers can pass a Context to the
     * server-to-local id lookups.
     */
    private final Context mContext = this;
    /**
     * Stays null when the Intent carries no "list" extra; the manage-subscription click checks
     * this, so sendRequest is only reached with an adapter present.
     */
    private AvailableProductAdapter adapter;
    private String customerName;
    /**
     * Server-side customer id from the "id" extra, 0 if absent; it is converted to the local id
     * through CustomerLocalServer before any local screen or database use.
     */
    private int custmerId;
    /**
     * Id of the pending request that is approved by sendRequest or removed by DeleteRequest; 0
     * when the extra is missing.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subscription);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView manage_subscription = findViewById(R.id.tv_manage_subscription);
            ListView listView = findViewById(R.id.lv_available_product);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        customerName = getIntent().getStringExtra("name");
        custmerId = getIntent().getIntExtra("id",0);
        requestId = getIntent().getIntExtra("requestId",0);
        // The "list" extra is read as a raw List and handed straight to the adapter; without it
        // the list view stays empty and the button does nothing.
        List arrayList = (List) getIntent().getSerializableExtra("list");
        if(arrayList!=null){
            adapter = new AvailableProductAdapter(AddSubscriptionActivity.this,arrayList,custmerId,getSupportFragmentManager());
                listView.setAdapter(adapter);
            }
        getSupportActionBar().setTitle(customerName);
        manage_subscription.setOnClickListener(view -> {
            if (adapter != null) {
                sendRequest();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_request_menu, menu);
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_detail) {
            // The detail screen is given the local customer id, so the server id goes through the
            // server-to-local table; SparseIntArray.get yields 0 when the server id has no local
            // entry.
            int idLocalServer = new CustomerLocalServer().IDServertoLocal(mContext).get(custmerId);
            Intent intent = new Intent(AddSubscriptionActivity.this, CustomerDetailNewActivity.class);
            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, idLocalServer);
            intent.putExtra("customer_name", customerName);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_delete) {
            // Deletion happens only after the user confirms in the dialog built by AskOption.
            AskOption(String.valueOf(requestId)).show();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // The three handled items are reported as consumed; any other item is left to the
        // superclass.
        return true;
    }

    /**
     * Builds but does not show the dialog; the positive button closes it and then calls
     * DeleteRequest with the given id, while the negative button only closes it.
     */
    private AlertDialog AskOption(String requestId) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(AddSubscriptionActivity.this)
                .setTitle(getString(R.string.btn_delete))
                .setMessage(getString(R.string.doYouWantToDelete))
                .setIcon(R.drawable.delete)
                .setPositiveButton(getString(R.string.btn_delete), (dialog, whichButton) -> {
                    dialog.dismiss();
                    DeleteRequest(requestId);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> {
                    dialog.dismiss();
                })
                .create();
        return myQuittingDialogBox;

    }

    /**
     * Posts the adapter's current selection together with requestId; the progress dialog shown
     * here is hidden in every response and failure branch below.
     */
    private void sendRequest(){
        Utility.showProgressDialog(this,R.string.wait);
        // The same versioned media-type string is used when DeleteRequest creates its service.
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        ApproveAlterResponse approve = new ApproveAlterResponse();
        approve.setRequestId(requestId);
        approve.setData(adapter.getSelectedList());
        uli.setSubscriptionList(approve).enqueue(new Callback<SubscriptionGetResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionGetResponse> call, @NonNull Response<SubscriptionGetResponse> response) {
                // Any response with a body is treated as approved; Retrofit leaves body() null for
                // non-2xx replies, which lands in the generic error branch and keeps the screen
                // open.
                if (response.body() != null) {
                    SubscriptionGetResponse subscriptionGetResponse = response.body();
                    // The local id is needed before deleting, because both the delete selection
                    // and every inserted row use it.
                    int idLocalServer = new CustomerLocalServer().IDServertoLocal(mContext).get(custmerId);
                        // Replace the customer's local subscriptions with the ones returned by the server
                        String selection = "customer_id = " + idLocalServer;
                        // Deleting first means the server's list fully replaces the local set, so
                        // products the server no longer returns do not linger; for local id 17 the
                        // selection reads customer_id = 17.
                        getContentResolver().delete(DbContract.subscription_Entry.CONTENT_URI, selection, null);
                        // The product id table is built once, before the loop, and reused for
                        // every returned subscription.
                        SparseIntArray productLocalServer = new ProductLocalServer().IDServertoLocal(AddSubscriptionActivity.this);
                        for (SubscriptionAtServer subscriptionAtServer : subscriptionGetResponse.getSubscriptions()) {
                            // Overwrites the server product id with the local one in place; a
                            // server product id with no local row, say 905, becomes 0 because
                            // SparseIntArray.get returns 0 for missing keys.
                            subscriptionAtServer.setProduct_id(productLocalServer.get(subscriptionAtServer.getProduct_id()));
                            subscriptionAtServer.setCustomer_id(idLocalServer);
                            getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, subscriptionAtServer.getContentValues());
                        }
                        Utility.hideProgressDialog();
                        Toast.makeText(AddSubscriptionActivity.this, getString(R.string.requestApproved), Toast.LENGTH_SHORT).show();
                        finish();
                }else{
                    Toast.makeText(AddSubscriptionActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    Utility.hideProgressDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionGetResponse> call, @NonNull Throwable t) {
                Utility.hideProgressDialog();
                // Network errors and unparsable bodies both show the connect-to-internet message;
                // any other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddSubscriptionActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddSubscriptionActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Sends a delete with type "request" and the id as a string; the screen closes only when the
     * server answers status_code 1, otherwise the server's message is shown and the user stays
     * here.
     */
    private void DeleteRequest(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "request");
        map.put("id", id);
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").DeleteSubscriptionRequesr(map)
                .enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getStatus_code()== 1){
                                Toast.makeText(AddSubscriptionActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                Toast.makeText(AddSubscriptionActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddSubscriptionActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(AddSubscriptionActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(AddSubscriptionActivity.this, t.getMessage());
                        }
                    }
                });

    }

    /**
     * Wraps the base context with LocaleHelper so strings resolved by this screen follow the
     * locale it applies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
