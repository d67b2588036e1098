/*
 * Shows a bottom sheet for editing a customer's billing settings: an additional charge or
 * discount, prepaid or postpaid bill type, bill frequency, and GST or tax type. setupDialog
 * inflates the layout, reads the customer id and new-customer flag from the arguments, and shows
 * sidebar tabs by role. For a new customer the sections start from shared-preference defaults.
 * Otherwise a CursorLoader reads the stored row, onLoadFinished fills prev_customer_detail, clones
 * it into new_customer_detail, and only then builds the same sections. User edits change the
 * fields billType, billDays, gstType and discountAdditionalCharge. Save copies these into
 * new_customer_detail, returns it through OnDetailSet for a new customer, or sends it to a
 * role-specific Retrofit endpoint and mirrors a successful update into the local customer table.
 */
package com.cyrovia.cyrovia.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerUpdateRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.CylindricalCardView;
import com.cyrovia.cyrovia.widget.FajCheckButton;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBillingDetailBottomSheet extends BottomSheetDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the customer query. Its order defines the COL_ indices below, so inserting or
     * reordering a column means shifting every index after it.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id", "bill_name", "locality", "delivery_address", "mobile1",
            "mobile2", "email", "full_name", "billing_address",
            "server_cid", "seq_no", "bill_frequency", "bill_type",
            "security_deposit", "active_yn", "customer_delivery_charge_in_cur", "status_date",
            "gst_no", "igst_applicable", "due_date", "generate_bill", "remark", "customer_code"};

    /**
     * Positions in DETAIL_COLUMN; for example, COL_BILL_NAME 1 reads "bill_name" and
     * COL_GENRATEBILL 20 reads "generate_bill".
     */
    private static final int COL_BILL_NAME = 1;
    private static final int COL_LOCALITY = 2;
    private static final int COL_DELIVERY_ADDRESS = 3;
    private static final int COL_MOBILE1 = 4;
    private static final int COL_MOBILE2 = 5;
    private static final int COL_EMAIL = 6;
    private static final int COL_FULL_NAME = 7;
    private static final int COL_BILLING_ADDRESS = 8;
    private static final int COL_SERVER_CID = 9;
    private static final int COL_SEQ_NO = 10;
    private static final int COL_BILL_FREQUENCY = 11;
    private static final int COL_BILL_TYPE = 12;
    private static final int COL_SECURITY_DEPOSIT = 13;
    private static final int COL_ACTIVE_YN = 14;
    private static final int COL_DELIVERY_IN_CUR = 15;
    private static final int COL_DATE = 16;
    private static final int COL_GST_NO = 17;
    private static final int COL_GST_APPLICABLE = 18;
    private static final int COL_GENRATEBILL = 20;
    private static final int COL_REMARK = 21;
    private static final int COL_CUSTOMER_CODE = 22;
    /**
     * Public key string. setupDialog itself reads the customer id under Utility.CUSTOMER_ID.
     */
    public static String extra_tag = "EXTRA_CUSTOMER_ID";
    /**
     * Loader id passed to initLoader and checked again in onLoadFinished.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 1;
    private TextView tvAdditional, tvBillType, tvDesBillType, tvBillTime, tvDesFrequency, tvGst, tvdes, tvDesCharge, tvDesGst;
    private EditText etAmount;
    private FajCheckButton rbDiscount, rbAdditional, rbPost, rbPre;
    private RadioButton rbMonthly, rbCustom, rbNoGST, rbCSGST, rbIGST, rbMmthToMnth;
    private EditText etDays;
    private Spinner etMonths;
    private LinearLayout llAddDis, llBillType, llBillFrequency, llGst;
    private Context mContext;
    private OnDetailSet callBack;
    /**
     * Signed amount where a positive value is an additional charge and a negative value a
     * discount. For example, a discount of 50 is held as -50. updateCustomer copies it into the
     * request only for a new customer.
     */
    private float discountAdditionalCharge;
    /**
     * billType is 1 for prepaid and 0 for postpaid. billDays is positive for custom days, 0 for
     * monthly, and a negated month count otherwise, so -3 means every 3 months. gstType is 0 for
     * none, 1 for CSGST and 2 for IGST.
     */
    private int billType, billDays, gstType;
    private View view;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * runLoader is cleared once a row has been applied, so later deliveries from the same loader
     * do not rebuild the sections. isNewCustomer decides between handing the result to the
     * callback and calling the server.
     */
    private boolean runLoader = true, isNewCustomer;
    /**
     * customerId is the local row _id and is 0 when the argument is absent, which showByRole
     * treats as a new customer. servercid is read from the row and sent as the request id.
     */
    private int customerId, servercid;
    private RadioGroup rgGstType;
    /**
     * Tab handler: resets all four tab backgrounds to white, highlights the clicked tab, hides all
     * four panels, then shows the panel matching the tab. Any view that is not one of the first
     * three tabs opens the GST panel.
     */
    private final View.OnClickListener onSideBarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            tvAdditional.setBackgroundColor(Color.WHITE);
            tvBillType.setBackgroundColor(Color.WHITE);
            tvBillTime.setBackgroundColor(Color.WHITE);
            tvGst.setBackgroundColor(Color.WHITE);
            if (getActivity() != null)
                v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray));
            // Making the clicked tab visible here means a performClick from showByRole on a hidden
            // tab also reveals that tab.
            v.setVisibility(View.VISIBLE);
            llAddDis.setVisibility(View.GONE);
            llBillType.setVisibility(View.GONE);
            llBillFrequency.setVisibility(View.GONE);
            llGst.setVisibility(View.GONE);


            if (v == tvAdditional) {
                llAddDis.setVisibility(View.VISIBLE);
                // The check buttons are refreshed after their panel becomes visible, so they
                // redraw their current state.
                rbAdditional.refreshView();
                rbDiscount.refreshView();
            } else if (v == tvBillType) {
                llBillType.setVisibility(View.VISIBLE);
                rbPost.refreshView();
                rbPre.refreshView();
            } else if (v == tvBillTime) {
                llBillFrequency.setVisibility(View.VISIBLE);
            } else {
                llGst.setVisibility(View.VISIBLE);
            }


        }
    };


    /**
     * Snapshot of the stored row. It is final and is filled in place by onLoadFinished.
     */
    private final CustomerUpdateRequest prev_customer_detail = new CustomerUpdateRequest();
    /**
     * Working copy that updateCustomer fills and sends. After a load it is replaced by a clone of
     * the snapshot.
     */
    private CustomerUpdateRequest new_customer_detail = new CustomerUpdateRequest();


    /**
     * Expanding the sheet reports onShow. Hiding or collapsing reports onHide and dismisses the
     * dialog, so the sheet never stays open in the collapsed state.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_EXPANDED) {
                callBack.onShow();
            } else if (i == BottomSheetBehavior.STATE_HIDDEN || i == BottomSheetBehavior.STATE_COLLAPSED) {
                callBack.onHide();
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
            // When a slide is reported while the state still reads expanded and the offset is
            // nonzero, the sheet is forced to collapsed and then hidden. The hidden state reaches
            // onStateChanged, which dismisses the dialog.
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && Math.abs(v) > 0) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    };

    /**
     * DialogFragment recreation needs a public no-argument constructor, so all inputs come through
     * setArguments and setCallBack.
     */
    public AddBillingDetailBottomSheet() {
        // Required empty public constructor
    }

    /**
     * Receives the new-customer result from updateCustomer and the show and hide events from the
     * dialog listeners and the sheet callback.
     */
    public void setCallBack(OnDetailSet callBack) {
        this.callBack = callBack;
    }

    /**
     * Seeds new-customer state from shared preferences with role-dependent fallbacks. For example,
     * a cable, ISP or rent role with no stored "bill_frequency" gets 30 (custom 30 days), gym or
     * coaching gets -1 (every month), and other roles get 0 (monthly).
     */
    private void setUpDefaults() {
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 1);
        } else {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 0);
        }

        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
            billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", 30);

        } else if (SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching()) {
            billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", -1);
        } else {
            billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", 0);
        }
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleRent()) {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 1);
        } else {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 0);
        }
    }

    /**
     * The same listener serves all four tabs. This runs in setupDialog and again after a load, and
     * each call simply replaces the listener.
     */
    private void setUpSideBar() {
        tvAdditional.setOnClickListener(onSideBarClick);
        tvBillType.setOnClickListener(onSideBarClick);
        tvBillTime.setOnClickListener(onSideBarClick);
        tvGst.setOnClickListener(onSideBarClick);

    }

    /**
     * The observer keeps rbAdditional and rbDiscount exclusive and recomputes the signed amount
     * from etAmount whenever the choice changes. For example, "50" with discount chosen gives -50,
     * shown as 50 subtracted. Empty or unparseable text gives 0, shown as added.
     */
    private void setUpUiForAdditionalDiscount() {
        FajCheckButton.CheckObserver checkAdditionalDiscount = new FajCheckButton.CheckObserver(
                checkButton -> {
                    int selected_id = checkButton.getId();
                    try {
                        if (selected_id == rbAdditional.getId()) {
                            discountAdditionalCharge = Float.parseFloat(etAmount.getText().toString());
                            tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                        } else {
                            discountAdditionalCharge = Float.parseFloat(etAmount.getText().toString()) * -1;
                            tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.subtracted)));
                        }
                    } catch (Exception e) {
                        discountAdditionalCharge = 0;
                        tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                    }

                }
        );
        checkAdditionalDiscount.addCheckButton(rbAdditional);
        checkAdditionalDiscount.addCheckButton(rbDiscount);

        // For role codes "5", "11" and "15" the section is labelled as a per-month additional
        // charge instead of the default wording.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            rbAdditional.setText(R.string.additional_charge);
            tvdes.setText(R.string.additional_discount_charge_per_month);
        }
        // Starts the description at zero added before any amount is typed.
        tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(0f)), getString(R.string.added)));

        // The sign is taken from whichever button is checked at the moment of typing, so switching
        // buttons afterwards relies on the observer above to re-sign the value.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (rbAdditional.isChecked()) {
                        discountAdditionalCharge = Float.parseFloat(charSequence.toString());
                        tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                    } else {
                        discountAdditionalCharge = Float.parseFloat(charSequence.toString()) * -1;
                        tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.subtracted)));
                    }
                } catch (NumberFormatException e) {
                    discountAdditionalCharge = 0;
                    tvDesCharge.setText(getColoredString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The amount field is prefilled only for a nonzero value, using the absolute value because
        // the radio choice carries the sign.
        if (discountAdditionalCharge != 0) {
            etAmount.setText(String.valueOf(Math.abs(discountAdditionalCharge)));
            etAmount.requestFocus();
        }
        // Zero and positive amounts select additional, and only negative amounts select discount.
        if (discountAdditionalCharge < 0)
            rbDiscount.setChecked(true);
        else
            rbAdditional.setChecked(true);
    }

    /**
     * The observer keeps rbPre and rbPost exclusive, stores 1 for prepaid and 0 for postpaid, and
     * updates the description. The initial choice comes from billType, and any value other than 1
     * selects postpaid.
     */
    private void setUpUiForBillType() {
        FajCheckButton.CheckObserver checkOption = new FajCheckButton.CheckObserver(new FajCheckButton.CheckObserver.OnCheckChange() {
            @Override
            public void onChange(FajCheckButton currentChecked) {
                if (currentChecked.getId() == rbPre.getId()) {
                    tvDesBillType.setText(R.string.des_prepaid);
                    billType = 1;
                } else if (currentChecked.getId() == rbPost.getId()) {
                    tvDesBillType.setText(R.string.des_postpaid);
                    billType = 0;
                }
            }
        });

        checkOption.addCheckButton(rbPre);
        checkOption.addCheckButton(rbPost);

        if (billType == 1) {
            rbPre.setChecked(true);
        } else {
            rbPost.setChecked(true);
        }
    }

    /**
     * Formats the resource with the given arguments, then enlarges each argument's first
     * occurrence to 1.2 times and colours it black. The search uses the argument with surrounding
     * spaces, or only a trailing space when the text begins with it. For example, in "X will be
     * added" with argument "X", the span covers "X ". An argument that appears only at the very
     * end, with no trailing space, gets no span.
     */
    private SpannableString getColoredString(int id, String... data) {
        String text = getString(id, (Object[]) data);
        SpannableString word = new SpannableString(text);
        for (String colored_string : data) {
            String colored_string1;
            if (word.toString().indexOf(colored_string) == 0) {
                colored_string1 = colored_string + " ";
            } else
                colored_string1 = " " + colored_string + " ";
            if (word.toString().contains(colored_string1)) {
                word.setSpan(new ForegroundColorSpan(Color.BLACK), word.toString().indexOf(colored_string1), word.toString().indexOf(colored_string1) + colored_string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new RelativeSizeSpan(1.2f), word.toString().indexOf(colored_string1), word.toString().indexOf(colored_string1) + colored_string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return word;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        Uri customerUri = DbContract.customer_Entry.CONTENT_URI;
        // customerId is an int, so the concatenated selection contains only the numeric id.
        String selection = "_id = " + customerId;
        return new CursorLoader(getActivity(), customerUri, DETAIL_COLUMN, selection, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
        // An empty or null cursor leaves runLoader true, so a later delivery with data can still
        // populate the sheet.
        if (loader.getId() == CUSTOMER_DETAIL_LOADER && runLoader) {
            if (cursor != null && cursor.getCount() != 0) {
                runLoader = false;
                cursor.moveToFirst();
                prev_customer_detail.setBill_name(cursor.getString(COL_BILL_NAME));
                prev_customer_detail.setLocality(cursor.getString(COL_LOCALITY));
                prev_customer_detail.setName(cursor.getString(COL_FULL_NAME));
                prev_customer_detail.setBilling_address(cursor.getString(COL_BILLING_ADDRESS));
                prev_customer_detail.setDelivery_address(cursor.getString(COL_DELIVERY_ADDRESS));
                prev_customer_detail.setSecurity_deposit(cursor.getDouble(COL_SECURITY_DEPOSIT));
                prev_customer_detail.setCutomer_delivery_charge_in_cur(cursor.getDouble(COL_DELIVERY_IN_CUR));
                prev_customer_detail.setActive_yn(cursor.getInt(COL_ACTIVE_YN));
                prev_customer_detail.setDate(cursor.getString(COL_DATE));
                prev_customer_detail.setGst_no(cursor.getString(COL_GST_NO));
                prev_customer_detail.setRemark(cursor.getString(COL_REMARK));
                prev_customer_detail.setCustomer_code(cursor.getString(COL_CUSTOMER_CODE));

                String mobile = cursor.getString(COL_MOBILE1);
                prev_customer_detail.setMobile1(mobile);
                if (mobile != null && mobile.matches("0")) {
                    mobile = "";
                }

                // A second number stored exactly as "0" is turned into an empty string before it
                // is kept; matches requires the whole string to equal "0".
                mobile = cursor.getString(COL_MOBILE2);
                if (mobile != null && mobile.matches("0")) {
                    mobile = "";
                }
                prev_customer_detail.setMobile2(mobile);

                prev_customer_detail.setEmail(cursor.getString(COL_EMAIL));

                prev_customer_detail.setSequence_no(cursor.getDouble(COL_SEQ_NO));
                prev_customer_detail.setBill_frequency(cursor.getInt(COL_BILL_FREQUENCY));
                prev_customer_detail.setBill_type(cursor.getInt(COL_BILL_TYPE));
                // The editable fields start from the stored row, so the sections built below show
                // the saved choices.
                billType = cursor.getInt(COL_BILL_TYPE);
                billDays = cursor.getInt(COL_BILL_FREQUENCY);
                gstType = cursor.getInt(COL_GST_APPLICABLE);
                prev_customer_detail.setIgst_applicable(cursor.getInt(COL_GST_APPLICABLE));
                servercid = cursor.getInt(COL_SERVER_CID);
                prev_customer_detail.setGenerate_bill(cursor.getInt(COL_GENRATEBILL));

                // The clone is made only after every field above is set, so new_customer_detail
                // starts from the complete loaded record.
                new_customer_detail = CustomerUpdateRequest.createClone(prev_customer_detail);

                // For an existing customer the sections are wired only here, after the row has
                // arrived, because they read billType, billDays, gstType and the snapshot.
                setUpSideBar();
                setUpUiForAdditionalDiscount();
                setUpUiForBillType();
                setUpUiForBillFrequency();
                setupGSTType();
            }
        }

    }

    /**
     * The listener maps the checked radio to gstType, and any id other than CSGST or IGST maps to
     * 0. The initial selection then follows gstType.
     */
    private void setupGSTType() {

        rgGstType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbCSGST.getId()) {
                    gstType = 1;
                    tvDesGst.setText(getString(R.string.des_csgst));
                } else if (i == rbIGST.getId()) {
                    gstType = 2;
                    tvDesGst.setText(getString(R.string.des_igst));
                } else {
                    gstType = 0;
                    tvDesGst.setText(getString(R.string.des_no_gst));
                }
            }
        });

        // The description is also set explicitly because setChecked on a button that is already
        // checked causes no change event, which would leave the text empty.
        if (gstType == 1) {
            rbCSGST.setChecked(true);
            tvDesGst.setText(getString(R.string.des_csgst));
        } else if (gstType == 2) {
            rbIGST.setChecked(true);
            tvDesGst.setText(getString(R.string.des_igst));
        } else {
            rbNoGST.setChecked(true);
            tvDesGst.setText(getString(R.string.des_no_gst));
        }

        // Skips the check animation so the restored selection appears immediately.
        rbCSGST.jumpDrawablesToCurrentState();
        rbIGST.jumpDrawablesToCurrentState();
        rbNoGST.jumpDrawablesToCurrentState();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides all four tabs, then reveals some of them based on the role code and on whether
     * customerId is 0. performClick opens the initial panel, and where two clicks run the later
     * one wins; for role "3" the bill type panel ends up open.
     */
    private void showByRole() {
        tvAdditional.setVisibility(View.GONE);
        tvBillType.setVisibility(View.GONE);
        tvBillTime.setVisibility(View.GONE);
        tvGst.setVisibility(View.GONE);

        // Role "3" never shows the GST tab. The additional charge tab appears only for a new
        // customer.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")) {
            if (customerId == 0) {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.performClick();
                tvBillType.setVisibility(View.VISIBLE);
                tvAdditional.setVisibility(View.VISIBLE);
            } else {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.performClick();
                tvBillType.setVisibility(View.VISIBLE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("7")) {
            if (customerId == 0) {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.setVisibility(View.VISIBLE);
                tvAdditional.setVisibility(View.VISIBLE);
                tvGst.setVisibility(View.VISIBLE);
            } else {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.setVisibility(View.VISIBLE);
                tvGst.setVisibility(View.VISIBLE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("15") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14")) {
            if (customerId == 0) {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.setVisibility(View.VISIBLE);
                tvAdditional.setVisibility(View.VISIBLE);
                tvGst.setVisibility(View.VISIBLE);
            } else {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.setVisibility(View.VISIBLE);
                tvGst.setVisibility(View.VISIBLE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("16") || SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
            if (customerId == 0) {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvAdditional.setVisibility(View.VISIBLE);
            } else {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvBillType.setVisibility(View.VISIBLE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            // Role "9" shows tabs only with the billing-edit permission or for a new customer;
            // otherwise every tab stays hidden. The tabs then follow the parent role.
            if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_BILLING) || customerId == 0) {
                if (SharedPreferencesManager.getParentRole().equalsIgnoreCase("3")) {
                    if (customerId == 0) {
                        tvBillType.performClick();
                        tvBillType.setVisibility(View.VISIBLE);
                        tvAdditional.setVisibility(View.VISIBLE);
                    } else {
                        tvBillType.performClick();
                        tvBillType.setVisibility(View.VISIBLE);
                    }
                } else if (SharedPreferencesManager.getParentRole().equalsIgnoreCase("5")) {
                    if (customerId == 0) {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                        tvBillType.setVisibility(View.VISIBLE);
                        tvAdditional.setVisibility(View.VISIBLE);
                        tvGst.setVisibility(View.VISIBLE);
                    } else {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                        tvBillType.setVisibility(View.VISIBLE);
                        tvGst.setVisibility(View.VISIBLE);
                    }
                } else if (SharedPreferencesManager.getParentRole().equalsIgnoreCase("11") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("14") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("15") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("13")) {
                    if (customerId == 0) {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                        tvBillType.setVisibility(View.VISIBLE);
                        tvAdditional.setVisibility(View.VISIBLE);
                    } else {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                        tvBillType.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (customerId == 0) {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                        tvAdditional.setVisibility(View.VISIBLE);
                    } else {
                        tvBillTime.performClick();
                        tvBillTime.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Any other role gets the bill time tab, plus additional charge for a new customer.
            if (customerId == 0) {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
                tvAdditional.setVisibility(View.VISIBLE);
            } else {
                tvBillTime.performClick();
                tvBillTime.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Frequency section. The Toast is built once and reused by both validators. The spinner index
     * is months minus one. For example, billDays 45 fills the days field with "45", -3 selects
     * spinner index 2 (value 3), and 0 means monthly.
     */
    private void setUpUiForBillFrequency() {
        final Toast snackbar = Toast.makeText(mContext, R.string.invalid_days, Toast.LENGTH_LONG);

        if (billDays > 0)
            etDays.setText(String.valueOf(Math.abs(billDays)));
        else if (billDays < 0)
            try {
                // A negative value beyond the spinner's range falls back to the first item if the
                // selection throws.
                etMonths.setSelection(Math.abs(billDays) - 1);
            } catch (Exception e) {
                etMonths.setSelection(0);
            }

        // The three frequency radios are kept exclusive by hand: each listener unchecks the other
        // two. Custom enables and selects the days text and takes billDays from it when it is not
        // empty.
        rbCustom.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rbMonthly.setChecked(false);
                rbMmthToMnth.setChecked(false);
                etMonths.setEnabled(false);
                etDays.setEnabled(true);
                etDays.requestFocus();
                etDays.setSelection(0, etDays.getText().toString().length());
                tvDesFrequency.setText(getColoredString(R.string.des_custom_bill, etDays.getText().toString()));
                if (!etDays.getText().toString().isEmpty()) {
                    billDays = Integer.parseInt(etDays.getText().toString());
                }
            }
        });

        // Month-to-month enables only the spinner and stores the negated selected count.
        rbMmthToMnth.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rbMonthly.setChecked(false);
                rbCustom.setChecked(false);
                etDays.setSelection(0, 0);
                etDays.setEnabled(false);
                etMonths.setEnabled(true);
                etMonths.requestFocus();
                tvDesFrequency.setText(getColoredString(R.string.des_mnth_bill, etMonths.getSelectedItem().toString()));
                if (!etMonths.getSelectedItem().toString().isEmpty()) {
                    // For example, a selected "6" is stored as -6.
                    billDays = Integer.parseInt(etMonths.getSelectedItem().toString()) * -1;
                }

            }
        });

        // Monthly disables both inputs and stores 0.
        rbMonthly.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rbCustom.setChecked(false);
                rbMmthToMnth.setChecked(false);
                etDays.setSelection(0, 0);
                etDays.setEnabled(false);
                etMonths.setEnabled(false);
                tvDesFrequency.setText(R.string.des_monthly_bill);
                billDays = 0;
            }
        });


        // An existing customer's mode follows the loaded bill frequency. A stored 0 matches
        // neither branch, so the radios are left as the layout defines them.
        if (customerId != 0) {
            if (prev_customer_detail.getBill_frequency() != 0 && prev_customer_detail.getBill_frequency() > 0) {
                rbCustom.setChecked(true);
                rbMonthly.setChecked(false);
                rbMmthToMnth.setChecked(false);
                etDays.setText(String.valueOf(prev_customer_detail.getBill_frequency()));
                etDays.setEnabled(true);
                etMonths.setEnabled(false);
            } else if (prev_customer_detail.getBill_frequency() < 0) {
                rbCustom.setChecked(false);
                rbMonthly.setChecked(false);
                rbMmthToMnth.setChecked(true);
                try {
                    etMonths.setSelection((Math.abs(prev_customer_detail.getBill_frequency()) - 1));
                } catch (Exception e) {
                    Log.d("Exception", e.toString());

                }

                etDays.setEnabled(false);
                etMonths.setEnabled(true);
            }
        } else {

            // A new customer's mode follows billDays. Zero selects monthly and shows "30" in the
            // disabled days field.
            if (billDays > 0) {
                rbCustom.setChecked(true);
                rbMonthly.setChecked(false);
                rbMmthToMnth.setChecked(false);
                etDays.setText(String.valueOf(billDays));
                etDays.setEnabled(true);
                etMonths.setEnabled(false);

            } else if (billDays < 0) {
                rbMmthToMnth.setChecked(true);
                rbCustom.setChecked(false);
                rbMonthly.setChecked(false);
                try {
                    etMonths.setSelection((Math.abs(billDays) - 1));
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                etDays.setEnabled(false);
                etMonths.setEnabled(true);

            } else {
                rbMmthToMnth.setChecked(false);
                rbCustom.setChecked(false);
                rbMonthly.setChecked(true);
                etDays.setText("30");
                etDays.setEnabled(false);
                etMonths.setSelection(0);
                etMonths.setEnabled(false);
            }
        }


        // Added after the prefill above, so that setText does not trigger validation. Empty input
        // or a value below 1 shows the invalid text, sets billDays to 0 and shows the Toast. Text
        // that does not parse, such as "-", is only logged and leaves billDays unchanged.
        etDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (TextUtils.isEmpty(charSequence) || Integer.parseInt(charSequence.toString()) < 1) {
                        tvDesFrequency.setText(R.string.invalid_days);
                        billDays = 0;
                        snackbar.show();
                    } else {
                        tvDesFrequency.setText(getColoredString(R.string.des_custom_bill, etDays.getText().toString()));
                        billDays = Integer.parseInt(charSequence.toString());
                    }
                } catch (NumberFormatException e) {
                    Log.d("Exception", e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Values outside 1 to 20 are rejected with billDays set to 0. A valid pick updates
        // billDays only when it is already negative, so choosing a month while custom or monthly
        // is active does not change the mode. For example, with billDays -2, picking "5" gives -5.
        etMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = etMonths.getSelectedItem().toString();
                try {
                    if (TextUtils.isEmpty(item) || Integer.parseInt(item) < 1 || Integer.parseInt(item) > 20) {
                        tvDesFrequency.setText(R.string.invalid_months);
                        billDays = 0;
                        snackbar.show();
                    } else {
                        if (billDays < 0) {
                            tvDesFrequency.setText(getColoredString(R.string.des_mnth_bill, etMonths.getSelectedItem().toString()));
                            billDays = Integer.parseInt(item) * -1;
                        }

                    }
                } catch (NumberFormatException e) {
                    Log.d("Exception", e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Shows progress, prepares a default failure result, then picks the media type and endpoint by
     * role. Role codes "5", "11" and "15" use the cable path with an inline callback. Role "9"
     * uses the agent path, and "6", "7", "16" and "8" use the water path, both through wayNext.
     * Every other role uses CustomerUpdate without an explicit path.
     */
    private void api_call() {
        Utility.showProgressDialog(getActivity(), R.string.updating);
        // Status 0 with a generic message is reported if no more specific outcome replaces it.
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        // The activity is captured before the asynchronous call, so the callbacks use this
        // reference rather than a later lookup.
        Activity activity = getActivity();
        UserListInterface requestInterface = null;
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            requestInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
            Call<UpdateGenralResponse> call = requestInterface.CustomerUpdate(new_customer_detail, "/api/cable/customers/update");
            call.enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                    if (activity != null) {
                        if (response.isSuccessful()) {
                            UpdateGenralResponse result = response.body();
                            if (result != null) {
                                // A status code of 1 means the server accepted the update. The
                                // same values are then written to the local row by _id, and
                                // exactly one updated row counts as success.
                                if (result.getStatus_code() == 1) {
                                    ContentValues contentValue = new_customer_detail.getContentValue();
                                    String selection = "_id = " + customerId;
                                    int res = activity.getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, contentValue, selection, null);
                                    if (res == 1) {
                                        responseUI.setStatus_code(1);
                                        responseUI.setMessage(activity.getString(R.string.details_update_success));
                                        Toast.makeText(activity, responseUI.getMessage(), Toast.LENGTH_SHORT).show();

                                        Utility.hideProgressDialog();
                                        try {
                                            dismiss();
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                        // Returning here skips the generic postExecuteResult
                                        // report used for every other outcome.
                                        return;
                                    } else {
                                        responseUI.setMessage(getString(R.string.local_storage_issuecon));
                                    }
                                } else {
                                    responseUI.setMessage(result.getMessage());
                                }
                            } else {
                                responseUI.setMessage(getString(R.string.server_issue));
                            }
                        } else {
                            responseUI.setMessage(response.message());
                        }
                    }
                    // Every other response outcome, including a null activity, hides progress and
                    // passes responseUI to postExecuteResult.
                    Utility.hideProgressDialog();
                    Utility.postExecuteResult(mContext, activity, responseUI);
                }

                @Override
                public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                    try {
                        if (mContext != null) {
                            // An IOException (network) or a JsonSyntaxException (unparseable body)
                            // shows the connect-to-internet message. Any other throwable shows its
                            // own message.
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(mContext,t.getMessage());
                            }

                            Utility.hideProgressDialog();
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                }
            });

        } else {
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                requestInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                Call<UpdateGenralResponse> call = requestInterface.CustomerUpdate(new_customer_detail, "/api/agent/customers/update");
                wayNext(activity, responseUI, call);
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("16") || SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
                requestInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                Call<UpdateGenralResponse> call = requestInterface.CustomerUpdate(new_customer_detail, "/api/water/customers/update");
                wayNext(activity, responseUI, call);

            } else {
                requestInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
                Call<UpdateGenralResponse> call = requestInterface.CustomerUpdate(new_customer_detail);
                wayNext(activity, responseUI, call);
            }
        }
    }

    /**
     * Callback used by the agent, water and default paths. It follows the same success,
     * local-update and error handling as the inline cable callback.
     */
    private void wayNext(Activity activity, UpdateGenralResponse responseUI, Call<UpdateGenralResponse> call) {

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (activity != null) {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse result = response.body();
                        if (result != null) {
                            if (result.getStatus_code() == 1) {
                                ContentValues contentValue = new_customer_detail.getContentValue();
                                String selection = "_id = " + customerId;
                                int res = activity.getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, contentValue, selection, null);
                                if (res == 1) {
                                    responseUI.setStatus_code(1);
                                    responseUI.setMessage(activity.getString(R.string.details_update_success));
                                    Toast.makeText(activity, responseUI.getMessage(), Toast.LENGTH_SHORT).show();

                                    Utility.hideProgressDialog();
                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                    return;
                                } else {
                                    responseUI.setMessage(getString(R.string.local_storage_issuecon));
                                }
                            } else {
                                responseUI.setMessage(result.getMessage());
                            }
                        } else {
                            responseUI.setMessage(getString(R.string.server_issue));
                        }
                    } else {
                        responseUI.setMessage(response.message());
                    }
                }
                Utility.hideProgressDialog();
                Utility.postExecuteResult(mContext, activity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                try {
                    if (mContext != null) {
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(mContext,t.getMessage());
                        }

                        Utility.hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

            }
        });

    }

    /**
     * Copies the editable fields and the server id into the request. For a new customer the signed
     * charge is also set and the request goes back through the callback with no network call. For
     * an existing customer the dialog is dismissed first and then api_call sends the request.
     */
    private void updateCustomer() {
        if (new_customer_detail == null) {
            new_customer_detail = new CustomerUpdateRequest();
        }
        new_customer_detail.setIgst_applicable(gstType);
        new_customer_detail.setBill_type(billType);
        new_customer_detail.setBill_frequency(billDays);
        new_customer_detail.setId(servercid);
        // The signed discount or charge reaches the request only on this new-customer path.
        if (isNewCustomer) {
            new_customer_detail.setCutomer_delivery_charge_in_cur(discountAdditionalCharge);
            if (callBack != null) {
                callBack.onDetailSet(new_customer_detail);
            }
            if (getDialog() != null)
                getDialog().dismiss();
            return;
        }

        if (getDialog() != null)
            getDialog().dismiss();


        api_call();
    }

    /**
     * Builds everything only on the first call, because view stays non-null afterwards. The order
     * is arguments, views, sidebar, role tabs, then either defaults or the loader. The behavior
     * callback can be attached only after setContentView places the view inside the sheet
     * container.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.bottomsheet_billing_detail, null, false);
            mContext = getActivity();

            //region get values from arguments
            if (getArguments() != null) {
                customerId = getArguments().getInt(Utility.CUSTOMER_ID, 0);
                // A missing "is_new_customer" flag defaults to false, which routes to the loader
                // path.
                isNewCustomer = getArguments().getBoolean("is_new_customer", false);
            }
            //endregion

            //region initializing views
            tvAdditional = view.findViewById(R.id.tv_additional);
            tvBillType = view.findViewById(R.id.tv_bill_type);
            tvBillTime = view.findViewById(R.id.tv_bill_time);
            tvGst = view.findViewById(R.id.tv_gst);
            tvdes = view.findViewById(R.id.tvdes);
            TextView ivRuppee = view.findViewById(R.id.iv_ruppee);
            ivRuppee.setText(Utility.getCurrencySymbol());
            etAmount = view.findViewById(R.id.et_amount);
            rbAdditional = view.findViewById(R.id.rb_additional);
            rbDiscount = view.findViewById(R.id.rb_discount);
            tvDesCharge = view.findViewById(R.id.tv_des_charge);
            llAddDis = view.findViewById(R.id.ll_add_dis);
            rbPost = view.findViewById(R.id.rb_post);
            rbPre = view.findViewById(R.id.rb_pre);
            tvDesBillType = view.findViewById(R.id.tv_des_bill_type);
            llBillType = view.findViewById(R.id.ll_bill_type);
            rbMonthly = view.findViewById(R.id.rb_monthly);
            rbCustom = view.findViewById(R.id.rb_custom);
            etDays = view.findViewById(R.id.et_days);
            rbMmthToMnth = view.findViewById(R.id.rb_mmth_to_mnth);
            etMonths = view.findViewById(R.id.et_months);
            // Spinner values 1 to 18; the setup code converts between month count and index by
            // subtracting or adding one.
            Integer[] months = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
            if (getActivity() != null) {
                ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, months);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                etMonths.setAdapter(adapter);
            }
            tvDesFrequency = view.findViewById(R.id.tv_des_frequency);
            llBillFrequency = view.findViewById(R.id.ll_bill_frequency);
            rbNoGST = view.findViewById(R.id.rb_noGST);
            rbCSGST = view.findViewById(R.id.rb_CSGST);
            rbIGST = view.findViewById(R.id.rb_IGST);
            rgGstType = view.findViewById(R.id.rg_gstType);
            tvDesGst = view.findViewById(R.id.tv_des_gst);
            llGst = view.findViewById(R.id.ll_gst);
            CylindricalCardView btnSave = view.findViewById(R.id.btn_save);
            
            // Outside country code "+91" the GST tab becomes a generic tax choice. CSGST is
            // hidden, and the IGST radio becomes "taxable", so gstType 2 represents taxable.
            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                tvGst.setText(mContext.getString(R.string.taxType));
                rbNoGST.setText(mContext.getString(R.string.noTax));
                rbCSGST.setVisibility(View.GONE);
                rbIGST.setText(mContext.getString(R.string.taxable));
            }

            //endregion
            btnSave.setOnClickListener(v->{
                updateCustomer();
            });
            setUpSideBar();
            showByRole();
            // New customers get defaults first, so each section reads the preference values.
            // Existing customers get their sections from onLoadFinished.
            if (isNewCustomer) {
                setUpDefaults();
                setUpUiForAdditionalDiscount();
                setupGSTType();
                setUpUiForBillFrequency();
                setUpUiForBillType();
            } else if (getActivity() != null) {
                // The loader is scoped to the activity with this fragment as the callbacks.
                // initLoader reuses an existing loader with the same id.
                LoaderManager.getInstance(getActivity()).initLoader(CUSTOMER_DETAIL_LOADER, null, AddBillingDetailBottomSheet.this);
            }
            dialog.setContentView(view);
            // BottomSheetDialog places the content inside a CoordinatorLayout child, so the
            // parent's params carry the BottomSheetBehavior.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
            }
        }

    }

    /**
     * On show, the sheet gets a transparent background, is expanded and made hideable, and reports
     * onShow. Dismiss and cancel both report onHide.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                // design_bottom_sheet is the container id used by the Material BottomSheetDialog.
                FrameLayout bottomSheet = d.findViewById(com.cyrovia.cyrovia.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Skipping the collapsed state sends a downward drag straight to hidden.
                    BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                    BottomSheetBehavior.from(bottomSheet).setHideable(true);
                }
                if (callBack != null) {
                    callBack.onShow();
                }
                d.setOnDismissListener(dialog -> {
                    if (callBack != null) {
                        callBack.onHide();
                    }
                });
                d.setOnCancelListener(dialogInterface -> {
                    if (callBack != null) {
                        callBack.onHide();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Re-shows a dialog that already exists; nothing happens before the dialog has been created.
     */
    public void showDialog() {
        if (getDialog() != null)
            getDialog().show();
    }

    /**
     * Nothing is kept from the cursor after the load, because its values are copied into request
     * objects, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Host contract: onDetailSet receives the request for a new customer, and onShow and onHide
     * follow the sheet's visibility.
     */
    public interface OnDetailSet {
        void onDetailSet(CustomerUpdateRequest customerUpdateRequest);

        void onHide();

        void onShow();
    }
}
