/*
 * Lists deleted customers in the recycle bin, each with a name, a letter icon and a restore card.
 * Tapping restore checks that a plan end date is stored and that the customer count is below the
 * limit. apiCall then posts the customer id to the restore endpoint while a progress dialog blocks
 * the screen. getbuilder shows the reply in a dialog whose OK button asks RecycleBinActivity to
 * reload for the date range given at construction. filterSTR narrows the shown list by name
 * against a snapshot taken in the constructor.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.CableOperator.RecycleBinActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletedCustomerAdapter extends RecyclerView.Adapter<DeletedCustomerAdapter.DeletedViewHolder> {
    /**
     * Held by reference and emptied and refilled by filterSTR, so the list passed in by the caller
     * changes along with the adapter.
     */
    private List<CustomerAtServer> arrayListBigger;
    private final RecycleBinActivity recycleBinActivity;
    private final String startDate;
    private final String endDate;
    /**
     * A copy taken at construction that serves as the source for filterSTR, so entries removed by
     * one search come back on the next.
     */
    private List<CustomerAtServer> menuItems;


    public DeletedCustomerAdapter(List<CustomerAtServer> arrayListBigger, RecycleBinActivity recycleBinActivity, String startDate, String endDate) {
        this.arrayListBigger = arrayListBigger;
        this.menuItems = new ArrayList<>();
        this.menuItems.addAll(arrayListBigger);
        this.recycleBinActivity = recycleBinActivity;

        this.startDate = startDate;
        this.endDate = endDate;
    }

    @NonNull
    @Override
    public DeletedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(recycleBinActivity).inflate(R.layout.item_deleted_customer, parent, false);

        return new DeletedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeletedViewHolder holder, final int position) {
        final CustomerAtServer customerAtServer = arrayListBigger.get(position);
        String name = customerAtServer.getName();
        holder.list_item_CustName_textview.setText(name);
        // Utility builds the icon drawable from the customer's name.
        TextDrawable drawable = Utility.getIconResourceForName(name);
        holder.iconView.setImageDrawable(drawable);

        holder.card_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored plan end date, the premium prompt is shown with false and no
                // request is sent.
                if(SharedPreferencesManager.getSharedString(recycleBinActivity, "plan_end_date").isEmpty()){
                    Utility.showPremiumFeature(recycleBinActivity, false);
                    return;
                }
                int customerCount = Utility.getCustomerCount();
                int sharedInt = SharedPreferencesManager.getSharedInt(recycleBinActivity, SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
                // A stored limit of 0, which is also what is read when nothing is saved, falls
                // back to the default limit.
                if( sharedInt ==0) {
                    sharedInt = Utility.getDefaultCustomerLimit(recycleBinActivity);
                }

                // A restore is allowed only below the limit: with a limit of 50, a count of 49
                // sends the request, while a count of 50 shows the premium prompt with true.
                if(customerCount < sharedInt) {
                    apiCall(recycleBinActivity, "" + customerAtServer.getId(), startDate, endDate);
                }else {
                    Utility.showPremiumFeature(recycleBinActivity,true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListBigger.size();
    }


    private void apiCall(final RecycleBinActivity context, String custId, String startDate, String endDate) {
        // The single-element array lets the anonymous callback reach the dialog through an
        // effectively final local.
        final ProgressDialog[] mProgressDialog = {new ProgressDialog(context)};
        mProgressDialog[0].setMessage(context.getString(R.string.updating));
        mProgressDialog[0].show();
        // The dialog cannot be cancelled by the user; both onResponse and onFailure dismiss it.
        mProgressDialog[0].setCancelable(false);

        // The service is created with this media type string for the restore request.
        UserListInterface userService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Map<String, String> fields = new HashMap<>();
        fields.put("customer_id", custId);
        Call<UpdateGenralResponse> call = userService.restoreCustomer(fields);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, final Response<UpdateGenralResponse> response) {
                // Any exception from dismissing the dialog is logged, so the reply is still
                // handled.
                try{mProgressDialog[0].dismiss();} catch (Exception ex){Log.d("Exception", ex.toString());}

                if(response.isSuccessful() && response.body() !=null  ) {
                    // Status code 1 shows the server's message. Other codes and unsuccessful HTTP
                    // replies show response.message(), the HTTP reason phrase. In every case the
                    // dialog's OK button triggers a reload.
                    if(response.body().getStatus_code() ==1 ) {
                        getbuilder(context, response.body().getMessage(), startDate, endDate);
                    }else {
                        getbuilder(context,response.message(), startDate, endDate);
                    }
                } else {
                    getbuilder(context,response.message(), startDate, endDate);
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Network errors (IOException) and unparsable bodies (JsonSyntaxException) get the
                // connect-to-internet message, while other failures show the throwable's own
                // message; this dialog comes from CheckConstraint and does not trigger a reload.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(context, context.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(context, t.getMessage());
                }
                try{mProgressDialog[0].dismiss();} catch (Exception ex){Log.d("Exception", ex.toString());}

            }
        });
    }

    public void getbuilder(RecycleBinActivity context, String message, String startDate, String endDate) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                // Reloads the bin in the activity using the same date range, so the restored
                // customer drops out of the list.
                context.apiCall(true, startDate, endDate);
            });
            builder.setMessage(message);
            builder.setCancelable(false);

            // Showing a dialog on a finishing activity can throw, so the dialog is skipped in that
            // case.
            if (!context.isFinishing())
                builder.create().show();
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }
// Do Search...
    public void filterSTR(String name) {
        // Both the query and each name are lowercased with the default locale, so "ra" matches
        // both "Rahul" and "Ira".
        name = name.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        // An empty query restores the whole snapshot.
        if (name.isEmpty()) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (CustomerAtServer customerAtServer : menuItems) {

                if (customerAtServer.getName().toLowerCase(Locale.getDefault()).contains(name)) {
                    arrayListBigger.add(customerAtServer);

                }
            }
        }
        // Any row may have changed, so the whole list is refreshed.
        notifyDataSetChanged();
    }

@Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    public static class DeletedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView list_item_CustName_textview;
        AppCompatImageView iconView;
        CardView card_restore;
        DeletedViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.list_item_icon);
            list_item_CustName_textview = view.findViewById(R.id.list_item_CustName_textview);
            card_restore = view.findViewById(R.id.card_restore);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
