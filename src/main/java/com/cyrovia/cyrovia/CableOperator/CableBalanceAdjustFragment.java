/*
 * Lets the user overwrite a cable customer's balance with a new amount and a reason, then sends
 * the change to the server. onActivityCreated reads the current balance and the local customer id
 * from the PresentBalance argument. The save button maps that local id to a server id, validates
 * the input, disables itself and calls api_call. api_call posts an AdjustBalance request and, on a
 * successful result, opens a transaction display screen. On every response or failure it dismisses
 * the progress dialog and re-enables the button.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TransactionDisplay;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterTransactionDisplay;
import com.cyrovia.cyrovia.model.AdjustBalance;
import com.cyrovia.cyrovia.model.PresentBalance;
import com.cyrovia.cyrovia.model.TransactionTransfer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CableBalanceAdjustFragment extends BaseFragment {
    private Activity mActivity;
    /**
     * Set from the argument before any save. It is sent as the previous balance and also shown as
     * the previous balance on the display screen.
     */
    private double curr_balance = 0;
    private double new_balance = 0;
    private Context mContext;
    private int local_cid;
    /**
     * Resolved again on each save from the local id, so a customer synced after the screen opened
     * is picked up.
     */
    private int server_cid;
    private TextView tv_present_balance_amt;
    private EditText et_new_balance, et_reason;
    private ProgressDialog pd;
    private String adjust_reason;
    private Button btn_Save;

    public CableBalanceAdjustFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_balance_adjust, container,false);
        View view_current_balance = rootView.findViewById(R.id.fba_view_present_balance);
        ((TextView) rootView.findViewById(R.id.iv_ruppee)).setText(Utility.getCurrencySymbol());

        TextView tv_present_balance = view_current_balance.findViewById(R.id.item_label);
        tv_present_balance_amt = view_current_balance.findViewById(R.id.item_value);
        tv_present_balance.setText(R.string.current_balance);

        et_new_balance = rootView.findViewById(R.id.et_new_balance);
        et_reason = rootView.findViewById(R.id.et_change_reason);

         btn_Save = rootView.findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);

        btn_Save.setOnClickListener(view -> {
            // The local-to-server mapping is read at click time. When the check below does not
            // pass for this id, the request is stopped with the sync-not-done message.
            server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(local_cid);
            if (CheckConstraint.checkNotzero(mContext, server_cid, mContext.getString(R.string.sync_not_done))) {
                new_balance = Utility.getDoublefromEditText(et_new_balance);
                adjust_reason = et_reason.getText().toString();
                if (CheckConstraint.checkEmpty(mContext, adjust_reason, getString(R.string.enter_reason_of_change))) {
                    // Disabled until the request finishes, so a second tap cannot send a duplicate
                    // adjustment; every callback path re-enables it.
                    btn_Save.setEnabled(false);
                    api_call();
                }
            }
        });
        btn_cancel.setOnClickListener(view -> mActivity.onBackPressed());

        return rootView;
    }

    private void api_call() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        // Not cancelable, so the user has to wait for the callback that dismisses it.
        pd.setCancelable(false);
        pd.show();

        // The default outcome, kept unless the server reply overrides it; status 0 marks a failure
        // for postExecuteResult.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        AdjustBalance sendData = new AdjustBalance(server_cid, new_balance, adjust_reason, curr_balance);
        // Uses the v4 media type and the cable adjust endpoint; the old balance is sent along with
        // the new one.
        Call<UpdateGenralResponse> call = UserListService
                .createService(UserListInterface.class,"application/x.cyrovia.v4+json")
                .BalanceAdjustServer(sendData,"/api/cable/balance/adjust");

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                getAvailableActivity(activity -> {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse result = response.body();
                        if (result != null) {
                            // Only status_code 1 counts as success; any other code shows the
                            // server's own message.
                            if (result.getStatus_code() == 1) {
                                responseUI.setMessage(getString(R.string.details_update_success));
                                responseUI.setStatus_code(1);

                                Utility.customerIndex(mContext);

                                Intent intent;
                                // The display screen receives both balances and the reason, plus
                                // the current date-time as the adjustment date.
                                TransactionTransfer trans = new TransactionTransfer(server_cid, 0, 3, curr_balance, new_balance, adjust_reason);
                                String date_time = Utility.getCurrentDateTime();
                                //in display intent adjust will be treated in this parent role
                                String p_role = SharedPreferencesManager.getSharedString(mContext,"parent_role");
                                String role = SharedPreferencesManager.getRole();
                                // If either the user's role or the stored parent role is 6, 7, 8
                                // or 16, the WaterTransactionDisplay screen is used; all other
                                // roles use TransactionDisplay.
                                if (role.equalsIgnoreCase("6") || role.equalsIgnoreCase("7")  || role.equals("8") ||
                                        role.equals("16")|| p_role.equals("6") || p_role.equals("7")  || p_role.equals("16")|| p_role.equals("8"))
                                    intent = new Intent(mActivity, WaterTransactionDisplay.class);
                                else
                                    intent = new Intent(mActivity, TransactionDisplay.class);


                                // The "upper" extra is 2 only for transaction type 2, otherwise 1.
                                if (trans.getTxn_type_id() == 2)
                                    intent.putExtra("upper", 2);
                                else
                                    intent.putExtra("upper", 1);

                                intent.putExtra(Utility.TRANSACTION_EXTRA_TAG, trans);
                                intent.putExtra(Utility.PreviousBalance, String.valueOf(curr_balance));
                                intent.putExtra(Utility.RemainingBalance, String.valueOf(new_balance));
                                intent.putExtra("adjustDate", date_time);

                                intent.putExtra(Utility.CUSTOMER_ID, local_cid);
                                startActivity(intent);
                            } else {
                                responseUI.setMessage(result.getMessage());
                            }

                        } else {
                            responseUI.setMessage(getString(R.string.server_issue));
                        }
                    } else {
                        responseUI.setMessage(response.message());
                    }
                    // Reached for every response, successful or not, so the dialog always closes
                    // and the button comes back before the result is shown.
                    Utility.dismissProgressDialog(mActivity, pd);
                    btn_Save.setEnabled(true);
                    Utility.postExecuteResult(mContext, mActivity, responseUI);

                });

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                getAvailableActivity(activity -> {
                // Network errors and JSON parsing errors both show the connect-to-internet
                // message; any other failure shows the exception's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {

                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
        try {
            Bundle listBundle = getArguments();
            if (listBundle != null) {
                // If the arguments or the balance object are missing, the balance stays 0 and
                // local_cid stays 0; any exception is only logged.
                PresentBalance pbObject = (PresentBalance) listBundle.getSerializable(Utility.BALANCE_SEND_TAG);
                if (pbObject != null) {
                    curr_balance = pbObject.getBalance_amt();
                    local_cid = pbObject.getCid();
                    // The view fields already exist here because onCreateView runs before
                    // onActivityCreated.
                    tv_present_balance_amt.setText(Utility.format_amount_in_cur(curr_balance));
                    tv_present_balance_amt.setTextColor(Utility.get_color_for_tv(curr_balance,mContext));
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }

    }
}
