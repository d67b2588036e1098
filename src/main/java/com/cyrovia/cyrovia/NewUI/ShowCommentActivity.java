/*
 * Shows the comments of a single complaint. onCreate sets up the toolbar with an up button and the
 * list, then reads the complaint id from the intent and requests its comments once. A progress
 * dialog that cannot be cancelled covers the screen until the reply or the failure arrives. The up
 * button is handled as a back press, and attachBaseContext passes the base context through
 * LocaleHelper.onAttach.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ComplaintShowAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetComplaintCommentResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowCommentActivity extends AppCompatActivity {

    /**
     * On a non-empty reply, this field is replaced by the server's list, which is then passed to
     * adapter.addAll.
     */
    private List<GetComplaintCommentResponse.Comments> arrayListBigger = new ArrayList<>();
    private Toolbar toolbar;
    private RecyclerView rvcomplaint;
    private ComplaintShowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_comment);

        /*toolbar*/
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.comment_label);
        }

        /*comments list*/
        rvcomplaint = findViewById(R.id.rv_complaint);
        // The id defaults to 0 when the extra is missing, and the request is still sent with 0.
        final int sectionId = getIntent().getIntExtra("complaint_id", 0);
        this.adapter = new ComplaintShowAdapter(this, this.arrayListBigger);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvcomplaint.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvcomplaint.getContext(), DividerItemDecoration.VERTICAL);
        rvcomplaint.addItemDecoration(dividerItemDecoration);
        rvcomplaint.setAdapter(this.adapter);

        getComplaintComments(sectionId);
    }

    /**
     * Posts the complaint id as complaints_id and adds the returned comments to the adapter. The
     * dialog is created per call, so it must be dismissed in both callbacks or it would stay on
     * screen.
     */
    public void getComplaintComments(int sectionId) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        Map<String, Object> fields = new HashMap<>();
        fields.put("complaints_id", sectionId);

        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<GetComplaintCommentResponse> call = apiService.getComplaintComments(fields);
        call.enqueue(new Callback<GetComplaintCommentResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetComplaintCommentResponse> call, @NonNull Response<GetComplaintCommentResponse> response) {
                // The footer is stopped and the dialog dismissed before the success check, so both
                // happen on HTTP errors too. A null or empty data list leaves the list blank with
                // no message.
                adapter.stopFooter();
                Utility.dismissProgressDialog(ShowCommentActivity.this, pd);
                if (response.isSuccessful()) {
                    if (response.body().getData() != null && response.body().getData().size() != 0) {
                        arrayListBigger = response.body().getData();
                        adapter.addAll(arrayListBigger);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetComplaintCommentResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(ShowCommentActivity.this, pd);
                // Network errors and JSON parse errors both show the connect-to-internet message;
                // any other error shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ShowCommentActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ShowCommentActivity.this, t.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts as the back button; the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity uses it, so resources loaded by this screen
        // come through LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
