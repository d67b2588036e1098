/*
 * Lets the user set a new balance for one customer and record a reason, then sends the change to
 * the server. onActivityCreated reads the current balance and local customer id from the fragment
 * arguments and shows the balance. Save maps the local id to the server id, checks that it is not
 * zero (the customer has been synced) and that a reason was entered, and then calls api_call.
 * api_call posts an AdjustBalance through Retrofit and reports the outcome. The save button stays
 * disabled while the request is in flight.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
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

public class BalanceAdjustFragment extends BaseFragment {

    private Button btn_Save;
    private Context mContext;
    private Activity mActivity;
    private EditText et_new_balance;
    private EditText et_reason;
    /**
     * curr_balance and local_cid stay 0 when no PresentBalance argument arrives. curr_balance is
     * sent with the request next to the new value.
     */
    private double curr_balance = 0, new_balance = 0;
    private String adjust_reason;
    private int local_cid, server_cid;
    private TextView tv_present_balance_amt;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_balance_adjust, container, false);
        TextView ruppee_sign = view.findViewById(R.id.iv_ruppee);
        ruppee_sign.setText(Utility.getCurrencySymbol());
        View key = view.findViewById(R.id.fba_view_present_balance);
        TextView itemName = key.findViewById(R.id.item_label);
        tv_present_balance_amt = key.findViewById(R.id.item_value);
        itemName.setText(R.string.current_balance);
        et_new_balance = view.findViewById(R.id.et_new_balance);
        et_reason = view.findViewById(R.id.et_change_reason);
        btn_Save = view.findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        Button btn_Cancel = view.findViewById(R.id.btn_cancel);

        btn_Save.setOnClickListener(v -> {
            // The server id is looked up on every tap, so a customer synced after the screen
            // opened can still be saved.
            server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(local_cid);
            if (CheckConstraint.checkNotzero(mContext, server_cid, getString(R.string.sync_not_done))) {
                new_balance = Utility.getDoublefromEditText(et_new_balance);
                adjust_reason = et_reason.getText().toString();
                if (CheckConstraint.checkEmpty(mContext, adjust_reason, getString(R.string.enter_reason_of_change))) {
                    // Disabled before the request is sent, and enabled again in both Retrofit
                    // callbacks.
                    btn_Save.setEnabled(false); //to prevent user from repeat click on button
                    api_call();
                }
            }
        });

        btn_Cancel.setOnClickListener(v -> mActivity.onBackPressed());

        return view;
    }

    private void api_call() {
        //Show message with Progress Bar
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.setCancelable(false);
        pd.show();

        // Starts as a failure (status 0) with a generic message. Only a status_code of 1 from the
        // server turns it into a success.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        AdjustBalance adjustBalance = new AdjustBalance(server_cid, new_balance, adjust_reason, curr_balance);
        // The service is created with a versioned vendor media type string for this endpoint.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Call<UpdateGenralResponse> call = userListInterface.BalanceAdjustServer(adjustBalance);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                // A non-2xx response or an empty body falls through to the HTTP reason phrase from
                // response.message(). A body with any status other than 1 shows the server's own
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse res = response.body();
                    final int status = res.getStatus_code();
                    if (status == 1) { //Successful

                        Utility.customerIndex(mContext);

                        responseUI.setMessage(mContext.getString(R.string.details_update_success));
                        responseUI.setStatus_code(1);

                    } else {
                        responseUI.setMessage(res.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());
                }

                // The progress dialog, button state and result are updated inside
                // getAvailableActivity, in both the success and failure paths.
                getAvailableActivity(activity -> {

                    Utility.dismissProgressDialog(getActivity(), pd);//to dismiss progress bar
                    btn_Save.setEnabled(true);
                    Utility.postExecuteResult(mContext, getActivity(), responseUI);
                });
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable throwable) {
                getAvailableActivity(activity -> {

                    // A network IOException or a malformed JSON body gets the connect-to-internet
                    // message. Any other throwable has its own message shown.
                    if ((throwable instanceof IOException) || (throwable instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(mContext, throwable.getMessage());
                    }
                    Utility.dismissProgressDialog(mActivity, pd);//to dismiss progress bar
                    btn_Save.setEnabled(true);
                });
            }
        });

    }

    /**
     * Sets mContext and mActivity, which the save handler and callbacks rely on, and fills the
     * balance view. This assumes onCreateView has already bound tv_present_balance_amt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                PresentBalance presentBalance = (PresentBalance) bundle.getSerializable(Utility.BALANCE_SEND_TAG);
                if (presentBalance != null) {
                    curr_balance = presentBalance.getBalance_amt();
                    local_cid = presentBalance.getCid();
                    tv_present_balance_amt.setText(Utility.format_amount_in_cur(curr_balance));
                    tv_present_balance_amt.setTextColor(Utility.get_color_for_tv(curr_balance, mContext));
                }
            }

        } catch (Exception e) {
            // Any failure while reading the arguments is only logged, so the balance keeps its
            // default of 0.
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }
    }
}
