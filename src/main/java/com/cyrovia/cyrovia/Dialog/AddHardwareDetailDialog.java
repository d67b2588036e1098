/*
 * Shows a bottom-sheet form for one customer's set-top box details (router details for ISP-role
 * users) and sends it to the server. A caller first passes the customer id, the detail object and
 * the edit flag through setList. onCreateView then fills the four fields from that object and
 * wires two buttons. The duplicate button asks the server whether the entered number, card or
 * membership value is already in use, and marks the matching field. The add/save button rejects an
 * all-empty form or an identical local row, then writes the fields into the detail object and
 * posts it. Network callbacks reach the UI through getAvailableActivity, which holds them until
 * the next attach if no live activity exists.
 */
package com.cyrovia.cyrovia.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddHardwareDetailDialog extends BottomSheetDialogFragment {
    /**
     * Starts as an empty detail so getDetail has an object before setList runs. After setList it
     * is the caller's own object, and updateHardwareDetail changes it in place, so getDetail
     * returns the edited values.
     */
    private SetTopBoxDetail setTopBoxDetail = new SetTopBoxDetail();
    private EditText etSetupboxName, etNumberValue, etCardNumber, etMembershipNumber;
    private int customerId;
    /**
     * Holds at most one callback waiting for an activity. getAvailableActivity sets it, and
     * onAttach runs it and clears it.
     */
    private IActivityEnabledListener aeListener;
    /**
     * True when an existing record is edited: the button reads save and the record's id is kept.
     */
    private boolean isEdit;

    public SetTopBoxDetail getDetail() {
        return this.setTopBoxDetail;
    }


    /**
     * Must be called before the view is created, because onCreateView reads these fields to fill
     * the form and to choose the button text.
     */
    public void setList(int customerId, SetTopBoxDetail hardwareDetail, boolean isEdit) {
        this.customerId = customerId;
        this.setTopBoxDetail =hardwareDetail;
        this.isEdit = isEdit;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Applied when the sheet is shown, so the container found by the Material
        // design_bottom_sheet id is looked up then. The sheet opens fully expanded, skips the
        // half-collapsed state when dragged and can be swiped away.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior.from(bottomSheet).
                        setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);

            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_hardware_detail, null, false);
        TextView tvSetupboxNameLabel = view.findViewById(R.id.tv_setupboxNameLabel);
        etSetupboxName = view.findViewById(R.id.et_setupboxName);
        TextView tvSetupboxNumberLabel = view.findViewById(R.id.tv_setupboxNumberLabel);
        etNumberValue = view.findViewById(R.id.et_numberValue);
        TextView tvCardLabel = view.findViewById(R.id.tv_CardLabel);
        etCardNumber = view.findViewById(R.id.et_cardNumber);
        etMembershipNumber = view.findViewById(R.id.et_membershipNumber);

        Button bt_add = view.findViewById(R.id.bt_add);
        TextView btn_duplicate = view.findViewById(R.id.bt_duplicate);

        // A null detail leaves all four fields empty.
        if (setTopBoxDetail != null) {
            etSetupboxName.setText(setTopBoxDetail.getSetTopBoxName());
            etNumberValue.setText(setTopBoxDetail.getSetTopBoxNumber());
            etCardNumber.setText(setTopBoxDetail.getCardNumber());
            etMembershipNumber.setText(setTopBoxDetail.getMembership_no());
        }
        if (isEdit) {
            bt_add.setText(R.string.save);
        }
        // ISP users see router, IP and MAC labels on the same three fields; the values are still
        // sent under the same keys.
        if (SharedPreferencesManager.isRoleISP()) {
            tvSetupboxNameLabel.setText(R.string.router_no);
            tvSetupboxNumberLabel.setText(R.string.iPNo);
            tvCardLabel.setText(R.string.mACNo);
        }
        bt_add.setOnClickListener(v -> {
            updateHardwareDetail();
        });

        btn_duplicate.setOnClickListener(v -> {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.check_duplicate));
            pd.show();
            Map<String, Object> newData = new HashMap<>();
            newData.put("customer_id", Utility.getServerIdCus(customerId));
            // If all three checked fields are empty, nothing is sent and the progress dialog just
            // closes. The name field is not part of this check.
            if (etNumberValue.getText().toString().isEmpty() && etCardNumber.getText().toString().isEmpty() &&
                    etMembershipNumber.getText().toString().isEmpty()) {
                Utility.dismissProgressDialog(getActivity(), pd);
                return;
            }
            // The keys stb_ip and card_mac carry the number and card fields, whatever labels are
            // shown.
            newData.put("stb_ip", etNumberValue.getText().toString());
            newData.put("card_mac", etCardNumber.getText().toString());
            newData.put("membership_no", etMembershipNumber.getText().toString());
            UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
            Call<UpdateGenralResponse> call = service.duplicateHardwareDetails(newData);
            call.enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                    getAvailableActivity(activity -> {
                        if (response.isSuccessful()) {
                            UpdateGenralResponse body = response.body();
                            if (body != null) {
                                // Status code 0 carries an error_type that picks which field gets
                                // the Duplicate mark; any other error_type clears all three marks.
                                // The server message is shown either way. A mark from an earlier
                                // check stays when a later check names a different field.
                                if (body.getStatus_code() == 0) {
                                    if (body.getError_type().equals("stb_ip")) {
                                        etNumberValue.setError("Duplicate");
                                    } else if (body.getError_type().equals("card_mac")) {
                                        etCardNumber.setError("Duplicate");
                                    } else if (body.getError_type().equals("membership_no")) {
                                        etMembershipNumber.setError("Duplicate");
                                    } else {
                                        etNumberValue.setError(null);
                                        etCardNumber.setError(null);
                                        etMembershipNumber.setError(null);
                                    }
                                    Toast.makeText(activity, body.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Also dismissed when the response was unsuccessful or had no body, in
                        // which case nothing else is shown.
                        Utility.dismissProgressDialog(activity, pd);
                    });
                }

                @Override
                public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                    //notify the user of the failure
                    getAvailableActivity(activity -> {
                        // Network errors and unparsable JSON both show the connect-to-internet
                        // message; any other throwable shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(getActivity(), t.getMessage());
                        }
                        Utility.dismissProgressDialog(getActivity(), pd);
                    });
                }
            });
        });
        return view;
    }

    /**
     * Validates the form, copies it into setTopBoxDetail and posts it. The sheet closes only after
     * a server response; a failed call leaves it open with the entered values.
     */
    private void updateHardwareDetail() {
        String setupboxName = etSetupboxName.getText().toString();
        String numberValue = etNumberValue.getText().toString();
        String cardNumber = etCardNumber.getText().toString();
        String membershipNumber = etMembershipNumber.getText().toString();
        // Only a form with all four fields empty is rejected; a single filled field is enough to
        // continue.
        if (TextUtils.isEmpty(setupboxName) && TextUtils.isEmpty(numberValue) &&
                TextUtils.isEmpty(cardNumber) && TextUtils.isEmpty(membershipNumber)) {
            Toast.makeText(getActivity(), getString(R.string.allFieldsAreEmpty), Toast.LENGTH_LONG).show();
            return;
        }
        // Blocks the save when a local row for this customer already holds exactly these four
        // values, for example the same name, number, card and membership.
        if (isHardwareDetailExist()) {
            Toast.makeText(getActivity(), getString(R.string.duplicateHardwareDetail), Toast.LENGTH_LONG).show();
            return;
        }
        setTopBoxDetail.setStb_name(setupboxName);
        setTopBoxDetail.setCard_no(cardNumber);
        setTopBoxDetail.setMembership_no(membershipNumber);
        setTopBoxDetail.setStb_no(numberValue);
        setTopBoxDetail.setCustomer_id(Utility.getServerIdCus(customerId));
        // A new record is sent with id 0; in edit mode the id of the passed detail is kept.
        if (!isEdit) {
            setTopBoxDetail.setId(0);
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.updating));
        pd.show();

        // Starts as a failure with a generic message and is overwritten with the real outcome, so
        // each response ends in one toast with text.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        String authToken = SharedPreferencesManager.getSharedString(getActivity(),
                "auth_token");
        // With no stored token the request is not sent, and the token-expiry dialog is shown
        // instead.
        if (authToken.isEmpty()) {
            Utility.dismissProgressDialog(getActivity(), pd);
            Utility.showTokenExpirynDialog(getActivity(), getActivity(), 0);
            return;
        }
        Map<String, Object> newData = new HashMap<>();
        newData.put("customer_id", Utility.getServerIdCus(customerId));
        // The whole detail object goes under hardware_details, next to the customer's server id.
        newData.put("hardware_details", setTopBoxDetail);
        UserListInterface list = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<UpdateGenralResponse> call = list.updateHardwareDetails(newData);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, final Response<UpdateGenralResponse> response) {
                getAvailableActivity(activity -> {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse body = response.body();
                        if (body != null) {
                            // Only status 1 counts as success and triggers Utility.customerIndex.
                            // Any other code shows the server's message, a missing body shows the
                            // server-issue text, and an HTTP error shows the response message.
                            if (body.getStatus_code() == 1) {
                                responseUI.setStatus_code(1);
                                responseUI.setMessage(getString(R.string.details_update_success));
                                Utility.customerIndex(activity);
                            } else {
                                responseUI.setMessage(body.getMessage());
                            }
                        } else responseUI.setMessage(getString(R.string.server_issue));
                    } else {
                        responseUI.setMessage(response.message());
                    }
                    Utility.dismissProgressDialog(activity, pd);
                    if (activity != null) {
                        Toast.makeText(activity, responseUI.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // An exception thrown while closing the sheet is logged, so the callback still
                    // completes.
                    try {
                        dismiss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                });

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                //notify the user of the failure
                getAvailableActivity(activity -> {
                    // Same message choice as the duplicate check. Unlike a response, a failure
                    // does not close the sheet.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                    Utility.dismissProgressDialog(getActivity(), pd);
                });
            }
        });
    }

    /**
     * Asks the local content provider for rows whose name, number, card and membership columns
     * equal the four field texts exactly, for this customer's local id. A null cursor counts as no
     * match.
     */
    private boolean isHardwareDetailExist() {
        String setupboxName = etSetupboxName.getText().toString();
        String numberValue = etNumberValue.getText().toString();
        String cardNumber = etCardNumber.getText().toString();
        String membershipNumber = etMembershipNumber.getText().toString();

        Cursor hardwareCursor = MyApplication.getApp().getContentResolver().
                query(DbContract.hardwareDetail_Entry.CONTENT_URI, new String[]{"server_id"},
                        "stb_name= ?" +
                                " AND stb_no= ?" +
                                " AND card_no= ?" +
                                " AND membership_no= ?" +
                                " AND c_id= " + customerId,
                        new String[]{setupboxName, numberValue, cardNumber, membershipNumber}
                        , null);
        boolean exists = hardwareCursor != null && hardwareCursor.getCount() > 0;
        // Closed before returning, since only the row count is needed.
        if (hardwareCursor != null) {
            hardwareCursor.close();
        }
        return exists;
    }

    /**
     * Runs the callback at once when the fragment has an activity that is not finishing. Otherwise
     * the callback is stored and runs on the next attach. Only the latest stored callback is kept,
     * so it replaces an earlier pending one.
     */
    private void getAvailableActivity(@NonNull IActivityEnabledListener listener) {
        if (getActivity() == null) {
            aeListener = listener;
        } else {
            if (getActivity().isFinishing()) {
                aeListener = listener;
            } else {
                listener.onActivityEnabled(getActivity());
            }
        }
    }

    /**
     * Receives the activity that a deferred or immediate callback runs with.
     */
    protected interface IActivityEnabledListener {
        void onActivityEnabled(FragmentActivity activity);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs the deferred callback once, then clears it so a later attach does not repeat it.
        if (aeListener != null) {
            aeListener.onActivityEnabled((FragmentActivity) activity);
            aeListener = null;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Same delivery as the Activity overload; clearing the field means the callback runs only
        // once, whichever overload reaches it first.
        if (aeListener != null) {
            aeListener.onActivityEnabled((FragmentActivity) activity);
            aeListener = null;
        }
    }
}
