/*
 * Lets the user set a new balance for a water customer, with a reason, and posts the adjustment to
 * the server. onActivityCreated reads the current balance and the local customer id from the
 * fragment arguments and shows the balance. The Save click maps the local id to a server id,
 * checks the input, then api_call sends the old balance, the new balance and the reason. Its
 * callback turns the reply into a status and message for the user and re-enables Save. mActivity
 * and mContext are set only in onActivityCreated, so the click handlers and callbacks rely on it
 * having run first.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AdjustBalance;
import com.cyrovia.cyrovia.model.PresentBalance;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaterBalanceAdjustFragment extends BaseFragment {

    private TextView tv_present_balance_amt;
    /**
     * curr_balance comes from the arguments and stays 0 if none were supplied. new_balance is read
     * again on each Save click.
     */
    private double curr_balance = 0, new_balance = 0;
    private EditText et_new_balance, et_reason;
    private Button btn_Save;
    private String adjust_reason;
    /**
     * local_cid is set from the arguments. server_cid is looked up from the local-to-server table
     * on every Save click.
     */
    private int server_cid, local_cid;
    private ProgressDialog pd;
    private Activity mActivity;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_balance_adjust, container, false);

        TextView iv_ruppee = root_view.findViewById(R.id.iv_ruppee);
        iv_ruppee.setText(Utility.getCurrencySymbol());

        View view_balance = root_view.findViewById(R.id.fba_view_present_balance);


        TextView tv_present_balance_txt = view_balance.findViewById(R.id.item_label);
          // The amount text is filled in later, in onActivityCreated, once the arguments have been
          // read.
          tv_present_balance_amt = view_balance.findViewById(R.id.item_value);

        tv_present_balance_txt.setText(R.string.current_balance);

          et_new_balance = root_view.findViewById(R.id.et_new_balance);
          et_reason = root_view.findViewById(R.id.et_change_reason);
          btn_Save = root_view.findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        Button btn_Cancel = root_view.findViewById(R.id.btn_cancel);


            btn_Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Check Sync of this Customer with Server
                    SparseIntArray downloadedTable = new CustomerLocalServer().IDLocaltoServer(mContext);
                    // SparseIntArray.get returns 0 for a missing key. A customer absent from the
                    // downloaded table therefore gives server_cid 0, and that value is what
                    // checkNotzero receives along with the not-synced message.
                    server_cid = downloadedTable.get(local_cid);
                    String sync_message = mContext.getString(R.string.sync_not_done);
                    if (CheckConstraint.checkNotzero(mContext, server_cid, sync_message)) {

                        new_balance = Utility.getDoublefromEditText(et_new_balance);
                        adjust_reason = et_reason.getText().toString();
                        if (CheckConstraint.checkEmpty(mContext, adjust_reason, getString(R.string.enter_reason_of_change))) {
                            // Save is disabled before the request so that repeated taps cannot
                            // send the same adjustment twice. The response and failure callbacks
                            // turn it back on.
                            btn_Save.setEnabled(false);
                            api_call();
                        }
                    }
                }
            });

            btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mActivity.onBackPressed();

                }
            });

        return root_view;
    }

    private void api_call() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        // responseUI starts as status 0 with a generic issue message. Only a successful body with
        // status_code 1 turns it into a success. Otherwise its message is replaced by the server's
        // message, the server-issue text for an empty body, or the HTTP status message.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        // The balance shown when the screen opened is sent along with the new balance and the
        // reason. The arguments follow the AdjustBalance constructor order.
        AdjustBalance adjustBalanceobj = new AdjustBalance(server_cid, new_balance, adjust_reason,curr_balance);
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                .BalanceAdjustServer(adjustBalanceobj, "/api/water/balance/adjust");
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful()) {
                    UpdateGenralResponse update = response.body();

                    if (update != null) {
                        if (update.getStatus_code() == 1) {
                            responseUI.setMessage(mContext.getString(R.string.details_update_success));
                            responseUI.setStatus_code(1);

                            // Utility.customerIndex runs only after a status_code of 1.
                            Utility.customerIndex(mContext);

                        } else
                            responseUI.setMessage(update.getMessage());
                    } else {
                        responseUI.setMessage(mContext.getString(R.string.server_issue));
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                // The progress dialog is dismissed, Save re-enabled and the result shown only
                // while mActivity is set.
                if (mActivity != null) {

                    Utility.dismissProgressDialog(mActivity, pd);
                    btn_Save.setEnabled(true);
                    Utility.postExecuteResult(mContext, mActivity, responseUI);

                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                try {

                    if (mContext != null) {

                        // Both IOException and JsonSyntaxException are reported with the
                        // connect-to-internet message. Any other throwable shows its own message.
                        if ((t instanceof IOException) || (t instanceof JsonSyntaxException))
                            CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                        else
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        Utility.dismissProgressDialog(mActivity, pd);
                        btn_Save.setEnabled(true);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        try {

            Bundle mArgs = getArguments();
            if (mArgs != null) {
                // The arguments are expected to hold a serializable PresentBalance under
                // BALANCE_SEND_TAG. Without one, curr_balance and local_cid keep their value of 0,
                // and the amount text is left unset.
                PresentBalance presentBalance = (PresentBalance) mArgs.getSerializable(Utility.BALANCE_SEND_TAG);
                if (presentBalance != null) {
                    curr_balance = presentBalance.getBalance_amt();
                    local_cid = presentBalance.getCid();
                    tv_present_balance_amt.setText(Utility.format_amount_in_cur(curr_balance));
                    // Utility picks the text colour from the balance value.
                    tv_present_balance_amt.setTextColor(Utility.get_color_for_tv(curr_balance, mContext));
                }
            }
        } catch (Exception e) {
            // Any exception while reading the arguments is only logged, so the screen stays open
            // with the default values.
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }
    }

    /**
     * onResume and onPause only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
