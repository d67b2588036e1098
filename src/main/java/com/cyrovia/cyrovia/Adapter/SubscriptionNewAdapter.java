/*
 * Shows a customer's subscriptions as rows of product title, formatted quantity and start date,
 * and lets the user delete one through a confirmation dialog opened from each row's edit view.
 * Binding also sets each row's divider, its colours from the active flag, and edit visibility from
 * the user's role and permission. A delete takes one of two paths. When the subscription or
 * customer has no server id, the record is removed locally and the screen goes back. Otherwise
 * api_call_delete posts to a role-specific endpoint and, on success, removes the local record and
 * asks the owning fragment to reload its subscriptions. The context passed in must be an Activity,
 * since both paths cast it to one.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.CustomerDetailFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SubscriptionDeleteRequest;
import com.cyrovia.cyrovia.model.SubscriptionModel;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.text.NumberFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionNewAdapter extends RecyclerView.Adapter<SubscriptionNewAdapter.HomeHolder> {

    /**
     * Rows backing the adapter, read by position. The caller's list is kept as given, so any
     * change to it must be followed by a notify call.
     */
    private final List<SubscriptionModel> list;
    /**
     * Customer id passed to Utility.removeSubscription and mapped through CustomerLocalServer to
     * decide whether a delete can go to the server.
     */
    private final int customerId;
    /**
     * Told to reload its subscriptions through getSubscription after a successful server delete.
     */
    private final CustomerDetailFragment fragment;
    private final Context context;

    public static class HomeHolder extends RecyclerView.ViewHolder {
        final TextView prodnameView, sdf_li_tv_edit, fcd_tv_start_date, qty;
        View divider;

        HomeHolder(View itemView) {
            super(itemView);
            prodnameView = itemView.findViewById(R.id.sdf_li_tv_sub_prd_name);
            divider = itemView.findViewById(R.id.divider);
            fcd_tv_start_date = itemView.findViewById(R.id.fcd_tv_start_date);
            sdf_li_tv_edit = itemView.findViewById(R.id.sdf_li_tv_edit);
            qty = itemView.findViewById(R.id.sdf_li_tv_sub_prd_qty);
        }
    }

    public SubscriptionNewAdapter(List<SubscriptionModel> list, Context context, CustomerDetailFragment fragment, int customerId) {
        this.context = context;
        this.list = list;
        this.customerId = customerId;
        this.fragment = fragment;
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subscription, parent, false);
        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeHolder holder, final int position) {
        // Role "9" starts with the edit view hidden. The permission check inside the try below may
        // show it again, so if binding fails before that point it stays hidden.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9"))
            holder.sdf_li_tv_edit.setVisibility(View.GONE);

        SubscriptionModel model = list.get(position);
        try {
            String prodname = model.getTitle();
            holder.prodnameView.setText(prodname);
            Float qty = model.getQty();
            // Formats with the default locale, so in an English locale 2.0 shows as "2" and 1.5 as
            // "1.5".
            holder.qty.setText(NumberFormat.getInstance().format(qty));
            // The start value arrives in database date-time form and is reformatted for display. A
            // parse failure is caught below and leaves the rest of the row unbound.
            DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(model.getStart());
            holder.fcd_tv_start_date.setText(dateGeneral.format_date_ui());

            // Only the final row drops its divider: with 3 rows, position 2 hides it while 0 and 1
            // show it. Both branches set visibility because holders are recycled.
            if (position == list.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Role "9" users see the edit view only with the update-subscription permission.
            // INVISIBLE keeps its space so the row layout does not shift.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_UPDATE_SUBSCRIPTION))
                    holder.sdf_li_tv_edit.setVisibility(View.VISIBLE);
                else
                    holder.sdf_li_tv_edit.setVisibility(View.INVISIBLE);
            }

            holder.sdf_li_tv_edit.setOnClickListener(view -> {
                try {
                    // Both maps are rebuilt on each tap. SparseIntArray.get returns 0 for a
                    // missing key, so a subscription or customer with no mapping yields 0.
                    SparseIntArray array = new ProductLocalServer().IDServertoLocal(context);
                    SparseIntArray array1 = new CustomerLocalServer().IDLocaltoServer(context);

                    int local_pid = array.get(model.getId());
                    final int server_pid = model.getId();
                    final int local_cid = array1.get(customerId);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setMessage(context.getString(R.string.delete_subscription_query));
                    alertDialog.setTitle(R.string.title_delete_subscription);
                    alertDialog.setPositiveButton(R.string.btn_delete, (dialog, which) -> {
                        // A zero id means the record has no server counterpart, for example a
                        // model id of 0 or an unmapped customer. In that case it is only removed
                        // locally and the activity goes back. Otherwise the server delete runs,
                        // but only when CheckConstraint reports a connection.
                        if (server_pid == 0 || (local_cid == 0)) {
                            Utility.removeSubscription(context, customerId, local_pid);
                            ((Activity) context).onBackPressed();
                        } else {
                            if (CheckConstraint.checkInternet(context))
                                api_call_delete(context, customerId, server_pid);
                        }
                    });
                    // Cancel only dismisses the dialog.
                    alertDialog.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    });
                    AlertDialog alertDialog2 = alertDialog.create();
                    alertDialog2.show();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

            });

            // Inactive subscriptions (active flag 0) are greyed out, and any other value uses the
            // link and black colours. Both branches set colours so recycled holders are reset.
            if (model.getActiveYn() == 0) {
                holder.prodnameView.setTextColor(ContextCompat.getColor(context, R.color.grey));
                holder.qty.setTextColor(ContextCompat.getColor(context, R.color.grey));
            } else {
                holder.prodnameView.setTextColor(ContextCompat.getColor(context, R.color.link_color));
                holder.qty.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Deletes one subscription on the server. The customer id is mapped to its server id and the
     * product id to its local id, and the request is built from the two server ids. The local id
     * is kept so the row can be removed after success. A progress dialog stays up until the call
     * answers or fails.
     */
    private void api_call_delete(final Context mContext, final int local_cid, final int server_pid) {
        MyApplication.sendLog("Delete Subscription Button In Customer Detail");
        SparseIntArray array = new ProductLocalServer().IDServertoLocal(mContext);
        SparseIntArray array1 = new CustomerLocalServer().IDLocaltoServer(mContext);

        final int local_pid = array.get(server_pid);
        final int server_cid = array1.get(local_cid);

        Utility.showProgressDialog((Activity) mContext, R.string.deleting);

        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, mContext.getString(R.string.issue_received));
        SubscriptionDeleteRequest deleteRequest = new SubscriptionDeleteRequest(server_cid, server_pid);
        Call<UpdateGenralResponse> call;
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        // Role strings are checked before isRoleAgent, so a role of "5", "11", "6", "7", "8" or
        // "16" takes its fixed endpoint even if the agent check would also pass. Only agents use a
        // service built with the v6 media type.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            call = uli.DeleteSubscription(deleteRequest, "api/cable/subscriptions/delete");
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("8") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            call = uli.DeleteSubscription(deleteRequest, "api/water/subscriptions/delete");
        } else if (SharedPreferencesManager.isRoleAgent()) {
            UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
            call = service.DeleteSubscription(deleteRequest, "api/agent/delete-subscriptions");
        } else {
            call = uli.DeleteSubscription(deleteRequest, "api/subscriptions/delete");
        }

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Retrofit delivers this callback on the main thread on Android, so the dialog and
                // toasts can be touched directly. The progress dialog is hidden first so every
                // response clears it.
                Utility.hideProgressDialog();
                if (response.isSuccessful()) {
                    UpdateGenralResponse result = response.body();
                    if (result != null) {
                        // Only status code 1 counts as success. The local record is removed, the
                        // shared Subscription_Api_Hit flag is set, and the fragment refetches so
                        // the list reflects the delete. Any other code only records the server
                        // message.
                        if (result.getStatus_code() == 1) {
                            Utility.removeSubscription(mContext, local_cid, local_pid);
                            Toast.makeText(mContext, mContext.getString(R.string.details_update_success), Toast.LENGTH_SHORT).show();
                            responseUI.setStatus_code(1);
                            responseUI.setMessage(mContext.getString(R.string.details_update_success));
                            Utility.Subscription_Api_Hit = true;
                            fragment.getSubscription();
                        } else {
                            responseUI.setMessage(result.getMessage());
                        }
                    } else {
                        // An empty body on a successful HTTP status is reported as a server issue.
                        responseUI.setMessage(mContext.getString(R.string.server_issue));
                        Toast.makeText(mContext, mContext.getString(R.string.server_issue), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // A network failure only clears the progress dialog; no message is shown and
                // nothing is removed locally.
                Utility.hideProgressDialog();
            }
        });

    }


}
