/*
 * Displays one expense from intent extras and deletes it on request. onCreate fills the views once
 * from the extras, with no server read, and wires the delete button to a confirmation dialog. Its
 * positive button calls deleteExpense, which sends the stored expenseId to the server. Only when
 * the reply has status_code 1 does it set Utility.loadExpense and finish.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Dialog.ImageDialog;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One expense as the list row passed it ("category", "amount", "comment", "image_url", "id",
 * "date"), with its receipt photo and a delete action. A delete marks the expense list for reload.
 */
public class ExpenseDetailActivity extends AppCompatActivity {

    /**
     * Set from the "id" extra in onCreate and read by deleteExpense; a missing extra gives 0,
     * which is still sent.
     */
    private int expenseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.expense);
        }

        TextView tv_category = findViewById(R.id.tv_category);
        TextView tv_amount = findViewById(R.id.tv_amount);
        TextView tv_date = findViewById(R.id.tv_date);
        TextView tv_comment = findViewById(R.id.tv_comment);
        ImageView iv_expense_image = findViewById(R.id.iv_expense_image);
        Button btn_delete = findViewById(R.id.btn_delete_expense);

        // A missing extras bundle is swapped for an empty one, so every lookup below falls back to
        // its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        expenseId = extras.getInt("id", 0);
        tv_category.setText(extras.getString("category", ""));
        String amount = extras.getString("amount", "0");
        // The amount arrives as a string and is parsed to a double before formatting; with no
        // extra it defaults to "0".
        tv_amount.setText(Utility.format_amount_in_cur(Double.parseDouble(amount)));
        String comment = extras.getString("comment");
        // An empty or missing comment hides its view rather than leaving a blank line.
        if (TextUtils.isEmpty(comment)) {
            tv_comment.setVisibility(View.GONE);
        } else {
            tv_comment.setText(comment);
        }
        String date = extras.getString("date");
        if (!TextUtils.isEmpty(date)) {
            try {
                // The date must be in the form DateGeneral.getDateFromDbDateTime parses; if it
                // isn't, the exception is only logged and the date view keeps its layout text.
                tv_date.setText(DateGeneral.getDateFromDbDateTime(date).format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }
        // With no URL the image view is hidden and gets no click listener.
        final String imageUrl = extras.getString("image_url");
        if (TextUtils.isEmpty(imageUrl)) {
            iv_expense_image.setVisibility(View.GONE);
        } else {
            // Picasso loads the photo asynchronously; a tap opens the same URL in ImageDialog.
            Picasso.get().load(imageUrl).into(iv_expense_image);
            iv_expense_image.setOnClickListener(view -> ImageDialog.show(this, imageUrl));
        }

        // Delete always goes through a confirmation, and cancel only dismisses the dialog.
        btn_delete.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setTitle(R.string.btn_delete)
                .setMessage(R.string.doYouWantToDelete)
                .setPositiveButton(R.string.btn_delete, (dialog, which) -> deleteExpense())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show());
    }

    private void deleteExpense() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The delete request carries a single "id" entry.
        Map<String, Integer> deleteParams = new HashMap<>();
        deleteParams.put("id", expenseId);
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").DeleteExpenseFromServer(deleteParams).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(ExpenseDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatus_code() == 1) {
                        // Set only on a confirmed delete, so a refused or failed request leaves
                        // the flag as it was.
                        Utility.loadExpense = true;
                        // The server's own message is used as the success toast.
                        Toast.makeText(ExpenseDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        CheckConstraint.getbuilder(ExpenseDetailActivity.this, response.body().getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(ExpenseDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(ExpenseDetailActivity.this, pd);
                // Connection errors and unparsable replies both get the internet message; any
                // other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ExpenseDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ExpenseDetailActivity.this, t.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
