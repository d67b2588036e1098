/*
 * Lets the user add an amount to a customer's balance, with a reason, and sends the adjustment to
 * the server. onActivityCreated reads the starting balance and local customer id from the
 * fragment's arguments. A text watcher previews the resulting balance as the amount is typed. The
 * save click maps the local id to a server id, checks the input and calls api_call, which posts
 * the old and new balances. On success the matching transaction display screen opens; in both
 * callbacks the progress dialog is dismissed and the save button re-enabled.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * Holds the balances and customer ids between the argument read, the save click and the network
 * callback, so all three see the same values.
 */
public class AddOnBillFragment extends BaseFragment {

    private TextView txt_new_balance, tv_present_balance_amt;
    /**
     * Balance loaded from the arguments; it stays 0.0 if no PresentBalance was passed or reading
     * it failed.
     */
    private double curr_balance = 0.0;
    /**
     * Set only when save is clicked, then sent to the server and passed to the next screen; the
     * live preview uses its own local value instead.
     */
    private double new_balance = 0.0;
    private EditText et_txtAmount, et_reason;
    private Button btn_Save;
    private Context mContext;
    private Activity mActivity;
    /**
     * Local database id of the customer, from the arguments; it is 0 if none was supplied.
     */
    private int local_cid;
    /**
     * Looked up again on every save click, so a sync completed while the screen is open is picked
     * up.
     */
    private int server_cid;
    private String adjust_reason;
    private ProgressDialog pd;

    public AddOnBillFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_on_bill, container, false);
        View v = rootView.findViewById(R.id.fba_view_present_balance);

        TextView lable = v.findViewById(R.id.item_label);
        tv_present_balance_amt = v.findViewById(R.id.item_value);
        txt_new_balance = rootView.findViewById(R.id.txt_new_balance);
        lable.setText(R.string.current_balance);
        et_txtAmount = rootView.findViewById(R.id.et_txtAmount);
        et_reason = rootView.findViewById(R.id.et_item);
        et_reason.setCursorVisible(true);

        btn_Save = rootView.findViewById(R.id.btn_save);
        btn_Save.setText(R.string.calculate_balance);

        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);

        // SparseIntArray.get returns 0 for a missing key, so a customer with no server mapping yet
        // gets 0 and checkNotzero stops the save with the sync message.
        btn_Save.setOnClickListener(v1 -> {
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            SparseIntArray sparseIntArray = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = sparseIntArray.get(local_cid);
            String message = mContext.getString(R.string.sync_not_done);

            boolean resserver_cid = CheckConstraint.checkNotzero(mContext, server_cid, message);
            if (!resserver_cid) {
                return;
            }

            // Worked case: current balance 500 and amount 150 give new_balance 650; this value,
            // not the preview text, is what gets sent.
            double change = Utility.getDoublefromEditText(et_txtAmount);
            new_balance = curr_balance + change;
            adjust_reason = et_reason.getText().toString();

            boolean result = CheckConstraint.checkEmpty(mContext, adjust_reason, getString(R.string.enter_reason_of_change));
            if (!result) {
                return;
            }
            // The button stays disabled while the request runs, so a second tap cannot send the
            // same adjustment twice; both callbacks turn it back on.
            btn_Save.setEnabled(false);
            api_call();

        });
        et_txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and recomputes from curr_balance each time, so the preview
                // always shows the starting balance plus the whole typed amount.
                double change = Utility.getDoublefromEditText(et_txtAmount);
                double new_balance = curr_balance + change;

                txt_new_balance.setText(Utility.format_amount_in_cur(new_balance));
            }
        });
        btn_cancel.setOnClickListener(view -> mActivity.onBackPressed());

        return rootView;
    }

    /**
     * Shows a non-cancellable progress dialog, posts the adjustment, and handles the reply on the
     * activity passed in by getAvailableActivity.
     */
    private void api_call() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.setCancelable(false);

        pd.show();

        // Default reply with status 0 and a generic issue message; each branch below overwrites
        // the message, and only a server status of 1 changes the status to 1.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        final AdjustBalance adjustBalance = new AdjustBalance(server_cid, new_balance, adjust_reason, curr_balance);
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        // The endpoint path is passed in as an argument rather than fixed on the interface method.
        Call<UpdateGenralResponse> call = service.BalanceAdjustServer(adjustBalance, "/api/cable/balance/adjust");
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, final Response<UpdateGenralResponse> response) {
                getAvailableActivity(activity -> {
                    if (response.isSuccessful()) {
                        final UpdateGenralResponse responseServer = response.body();
                        if (responseServer != null) {
                            int status = responseServer.getStatus_code();
                            if (status == 1) {
                                responseUI.setMessage(getString(R.string.details_update_success));
                                responseUI.setStatus_code(1);

                                Utility.customerIndex(activity);
                                // Transaction type 3 is built here, so the type 2 check below is
                                // false and "upper" is always set to 1 on this path.
                                TransactionTransfer transactionTransfer = new TransactionTransfer(server_cid, 0, 3, curr_balance, new_balance, adjust_reason);
                                String currentDateTime = Utility.getCurrentDateTime();
                                Intent intent;
                                String temp_role = SharedPreferencesManager.getRole();
                                String temp_parent_role = SharedPreferencesManager.getSharedString(mContext, "parent_role");
                                // The water-supplier display is chosen when the user's role or
                                // parent role is 6, 7, 8 or 16; any other role gets the general
                                // transaction display.
                                if ((temp_role.equalsIgnoreCase("6") || temp_role.equalsIgnoreCase("7") || temp_role.equals("8") || temp_role.equals("16")
                                        || temp_parent_role.equals("6") || temp_parent_role.equals("7") || temp_parent_role.equals("16") || temp_parent_role.equals("8"))) {
                                    intent = new Intent(mActivity, WaterTransactionDisplay.class);
                                } else {
                                    intent = new Intent(mActivity, TransactionDisplay.class);
                                }

                                if (transactionTransfer.getTxn_type_id() == 2)
                                    intent.putExtra("upper", 2);
                                else
                                    intent.putExtra("upper", 1);

                                intent.putExtra(Utility.TRANSACTION_EXTRA_TAG, transactionTransfer);
                                // The balances travel as strings, and the "addOn" flag and the
                                // local customer id are sent with them.
                                intent.putExtra(Utility.PreviousBalance, String.valueOf(curr_balance));
                                intent.putExtra(Utility.RemainingBalance, String.valueOf(new_balance));
                                intent.putExtra("adjustDate", currentDateTime);
                                intent.putExtra("addOn", true);
                                intent.putExtra(Utility.CUSTOMER_ID, local_cid);
                                startActivity(intent);

                            } else {
                                responseUI.setMessage(responseServer.getMessage());
                            }
                        } else {
                            responseUI.setMessage(getString(R.string.server_issue));
                        }
                    }else {
                            responseUI.setMessage(response.message());
                    }
                    // Reached on every branch of onResponse, so the dialog is closed and the
                    // button re-enabled whether the server accepted the adjustment or not.
                    Utility.dismissProgressDialog(mActivity, pd);
                    btn_Save.setEnabled(true);
                    Utility.postExecuteResult(mContext, mActivity, responseUI);
                });
            }
            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                getAvailableActivity(activity -> {
                // Network and JSON parse errors both show the connect-to-internet message; any
                // other error shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else  CheckConstraint.getbuilder(mContext, t.getMessage());

                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
                });
            }

        });

    }

    /**
     * mActivity and mContext are first set here, and the click handlers and callbacks depend on
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        mContext = getActivity();
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A failed cast or read here is caught below and only logged, leaving the balance
                // at 0.0 and the customer id at 0.
                PresentBalance presentBalance = (PresentBalance) bundle.getSerializable(Utility.BALANCE_SEND_TAG);
                if (presentBalance != null) {
                    curr_balance = presentBalance.getBalance_amt();
                    local_cid = presentBalance.getCid();

                    tv_present_balance_amt.setText(Utility.format_amount_in_cur(curr_balance));
                    txt_new_balance.setText(Utility.format_amount_in_cur(curr_balance));
                    // The text color comes from the balance value, through
                    // Utility.get_color_for_tv.
                    tv_present_balance_amt.setTextColor(Utility.get_color_for_tv(curr_balance, mContext));
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
