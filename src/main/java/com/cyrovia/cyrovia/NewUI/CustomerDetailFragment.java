/*
 * Shows one customer's detail screen and lets the user change status, subscriptions, billing,
 * hardware and documents. The local customer id comes from the hosting activity's intent. Profile
 * and hardware rows come from the local content provider through loaders, while documents and
 * today's subscription come from the server through Retrofit. onCreateView binds views, reads the
 * id, wires click handlers, sets adapters and role-based visibility, then starts the document
 * request. onResume restarts the loaders and re-fetches subscriptions only when the shared
 * Utility.Subscription_Api_Hit flag is set. The profile loader fills customerAtServer and
 * bill_date, which the later status and subscription dialogs read as their start dates.
 */
package com.cyrovia.cyrovia.NewUI;

import static android.app.Activity.RESULT_OK;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.Detail_document_ListAdapter;
import com.cyrovia.cyrovia.Adapter.SubscriptionNewAdapter;
import com.cyrovia.cyrovia.CableOperator.Recycle_Cable_DisplaySetupBoxNumber_ListAdapter;
import com.cyrovia.cyrovia.Dialog.AddBillingDetailBottomSheet;
import com.cyrovia.cyrovia.Dialog.AddHardwareDetailDialog;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CustomerExtraRateEdit;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerExtrasAtServer;
import com.cyrovia.cyrovia.model.CustomerUpdateRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetDocumentResponse;
import com.cyrovia.cyrovia.model.GetMonthSubscriptionResponse;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.SubscriptionModel;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UploadImageResponse.UploadImageResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.util.Compressor;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.cyrovia.cyrovia.widget.TouchEffectTextView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own LoaderCallbacks, so every cursor query started in onResume comes back through
 * onCreateLoader and onLoadFinished, which dispatch on the loader id.
 */
public class CustomerDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra key used both to read the local customer id from the hosting activity and to
     * pass it on to the status and extra-rate activities.
     */
    private static final String extra_tag = "EXTRA_CUSTOMER_ID";
    /**
     * Id that only the status branch of onLoadFinished tests; onResume restarts only the detail,
     * hardware and subscription ids.
     */
    private static final int CUSTOMER_STATUS_LOADER = 1;
    private static final int CUSTOMER_EXTRA_LOADER = 3;
    /**
     * Holds the same value 3 as CUSTOMER_EXTRA_LOADER, and onCreateLoader and onLoadFinished test
     * this id first, so a loader with id 3 is built and handled as the customer profile query.
     */
    private final int CUSTOMER_DETAIL_LOADER = 3;
    private static final int SUBSCRIPTION_LOADER = 4;
    private static final int CUSTOMER_HARDWARE_DETAIL_LOADER = 5;
    /**
     * Projection order is load-bearing: onLoadFinished reads these columns by position, 0 through
     * 4. Reordering or inserting a column here shifts stb_no, card_no, stb_name, membership_no and
     * server_id into the wrong fields.
     */
    private static final String[] HARDWARE_DETAIL_COLUMN = {
            "stb_no",
            "card_no",
            "stb_name",
            "membership_no",
            "server_id",
    };
    /**
     * Projection for the joined subscription-with-name URI; the _id column is table-qualified
     * because both joined tables carry an _id.
     */
    private static final String[] SUBSCRIPTION_COLUMN = {
            "subscription._id",
            "customer_id",
            "product_id",
            "qty",
            "start_date",
            "end_date",
            "product_name",
            "server_pid",
    };
    /**
     * Request codes routed through onActivityResult: camera capture, gallery pick, and the
     * calendar screen; the crop screen and subscription screens use the literals 100 and 104.
     */
    private static final int PICK_CAMERA_IMAGE = 10;
    private static final int SELECT_FILE = 20;
    private static final int REQUEST_CODE_CALENDAR = 10001;
    /**
     * Position of the end-date column in the status cursor; the status branch compares that value
     * with Utility.HIGH_DATE to decide active versus inactive.
     */
    private static final int COL_END_DATE = 3;
    /**
     * Replaced with a new list on every hardware load. The show-all button and the edit-hardware
     * dialog read whatever list is current when they are tapped.
     */
    private List<SetTopBoxDetail> setTopBoxDetailList = new ArrayList<>();
    /**
     * Final so adapters built from it keep seeing the same instance; getSubscription clears and
     * refills it in place.
     */
    private final List<SubscriptionModel> subList = new ArrayList<>();
    /**
     * Shared by reference with the document adapter; callDocumentApi clears and refills it rather
     * than replacing it.
     */
    private final List<GetDocumentResponse.Datum> documentList;
    private View rootview;
    /**
     * Local row id of the customer, left at 0 when the intent has no extras. Each server call
     * first maps it to the server id through CustomerLocalServer.
     */
    private int Customer_ID;
    private TextView emptyview;
    private Intent subscriptionIntent;
    private RecyclerView lv_subscription;
    private SubscriptionNewAdapter mSubscriptionDisplayAdapter;
    /**
     * Stays null until the profile loader delivers a row; addHoliday checks for null before
     * opening any status dialog.
     */
    private CustomerAtServer customerAtServer;
    private Intent customerStatusIntent;
    private Intent customerExtraRateIntent;
    private ProgressBar progressBar;
    private Detail_document_ListAdapter detail_document_listAdapter;
    private RecyclerView rcv_document;
    private CardView card_document_detail;
    private TouchEffectTextView fcd_tv_add_more_document;
    private TextView tv_document_detailMsg;
    private TextView tv_subscription;
    private TextView sdf_tv_title;
    private TextView fcd_tv_add_subscription;
    private CardView card_hardware_detail;
    private RecyclerView rcvsetupboxNumber;
    private TouchEffectTextView fcd_tv_show_all;
    private TouchEffectTextView fcd_tv_edit_hardware;
    private TextView tv_bll_type;
    private LinearLayout ll_gst_type;
    private TextView tvgstType;
    private TextView tv_gst_type;
    private TextView tv_bll_frequency;
    private TouchEffectTextView fcd_tv_edit_bill;
    private TextView pdf_tv_customer_delivery_desc;
    private TextView tv_product_delivery_month;
    private TouchEffectTextView fcd_tv_edit_extra_rate;
    private TextView tv_customerStatus;
    private SwitchCompat sc_holidayActive;
    private ImageView holidya;
    private Recycle_Cable_DisplaySetupBoxNumber_ListAdapter setupBoxNumberListAdapter;
    /**
     * Server-side customer id, filled when the holiday icon is tapped and again in updateLastDate.
     * SetStatusupdate uses it as the where clause for the local table update.
     */
    private int server_cid;
    /**
     * Cropped image handed back through Utility.MIMAGE; compressImage reads only its height and
     * width to pick target dimensions.
     */
    private Bitmap bitmap;
    /**
     * Fixed cache file image/imageProfile.jpg. It receives the camera capture and later the
     * cropped JPEG, so each new document overwrites the previous temp image.
     */
    private File fileProfile;
    private MarshMallowPermission marshMallowPermission;
    private Uri fileUri;
    /**
     * Path of the image currently in the pipeline: first the picked or captured file, then the
     * cropped JPEG. The upload callbacks reset it to empty.
     */
    private String filePath;
    private String s_cust_name;
    /**
     * Last bill date copied from the profile row, empty until that loader finishes. The day after
     * it becomes the default start date for subscription and status changes.
     */
    private String bill_date = "";

    /**
     * Creates the document list once per fragment instance, so repeated onCreateView calls keep
     * reusing the same list object.
     */
    public CustomerDetailFragment() {
        documentList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier onCreateView is detached from its old parent; a fresh view
        // is inflated right after, so the old one is simply dropped.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null)
                parent.removeView(rootview);
        }
        // An inflation failure is only logged, and the steps below still run against whatever
        // rootview then holds.
        try {
            rootview = inflater.inflate(R.layout.fragment_detail_customer, container, false);
        } catch (InflateException e) {
            Log.d("Exception", e.toString());
        }

        // Order matters. Views are bound first because every later step touches them, and
        // codeConditions reads Customer_ID before viewConditions builds the adapter with it. The
        // document request runs last, once the id and the progress views exist.
        setViews(rootview);

        codeConditions();

        clickButtons();

        viewConditions();

        setUpAccordingToRole();

        callDocumentApi();

        return rootview;
    }

    private void setViews(View view) {
        rcv_document = view.findViewById(R.id.rcv_document);
        card_document_detail = view.findViewById(R.id.card_document_detail);
        progressBar = view.findViewById(R.id.progressBar);
        fcd_tv_add_more_document = view.findViewById(R.id.fcd_tv_add_more_document);
        tv_document_detailMsg = view.findViewById(R.id.tv_document_detailMsg);
        tv_subscription = view.findViewById(R.id.tv_subscription);
        emptyview = view.findViewById(R.id.sdf_tv_product_no_rate);
        sdf_tv_title = view.findViewById(R.id.sdf_tv_title);
        lv_subscription = view.findViewById(R.id.sdf_lv_subscription);
        fcd_tv_add_subscription = view.findViewById(R.id.fcd_tv_add_subscription);
        card_hardware_detail = view.findViewById(R.id.card_hardware_detail);
        rcvsetupboxNumber = view.findViewById(R.id.rcv_setupboxNumber);
        fcd_tv_show_all = view.findViewById(R.id.fcd_tv_show_all);
        fcd_tv_edit_hardware = view.findViewById(R.id.fcd_tv_edit_hardware);
        tv_bll_type = view.findViewById(R.id.tv_bll_type);
        ll_gst_type = view.findViewById(R.id.ll_gst_type);
        tvgstType = view.findViewById(R.id.gstType);
        tv_gst_type = view.findViewById(R.id.tv_gst_type);
        tv_bll_frequency = view.findViewById(R.id.tv_bll_frequency);
        fcd_tv_edit_bill = view.findViewById(R.id.fcd_tv_edit_bill);
        pdf_tv_customer_delivery_desc = view.findViewById(R.id.pdf_tv_customer_delivery_desc);
        tv_product_delivery_month = view.findViewById(R.id.pdf_tv_customer_delivery_month);
        fcd_tv_edit_extra_rate = view.findViewById(R.id.fcd_tv_edit_extra_rate);
        tv_customerStatus = view.findViewById(R.id.tv_customerStatus);
        sc_holidayActive = view.findViewById(R.id.sc_holidayActive);
        holidya = view.findViewById(R.id.holidya);
    }

    /**
     * Reads the customer id and name from the activity intent and sends an analytics event
     * carrying the server id. The permission helper is created even when the intent carries no
     * extras.
     */
    private void codeConditions() {
        if (getActivity() != null
                && getActivity().getIntent().getExtras() != null) {
            Customer_ID = getActivity().getIntent().getExtras().getInt(extra_tag);
            Bundle bundle = new Bundle();
            bundle.putString("screen_visible", "yes");
            bundle.putString("customer_id", String.valueOf(Utility.getServerIdCus(Customer_ID)));
            MyApplication.sendLog("Customer Detail Screen", bundle);
            s_cust_name = getActivity().getIntent().getStringExtra("customer_name");
        }
        marshMallowPermission = new MarshMallowPermission(getActivity());
    }

    /**
     * Rebuilds a horizontal document list on every call and hides it behind a spinner until the
     * response arrives. A non-empty success fills the shared list and shows it. An empty list, a
     * failed status or a network failure shows the empty-message text instead, and the spinner is
     * hidden on all three paths.
     */
    private void callDocumentApi() {
        documentList.clear();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rcv_document.setLayoutManager(layoutManager);
        detail_document_listAdapter = new Detail_document_ListAdapter(getActivity(), this, documentList);
        rcv_document.setAdapter(detail_document_listAdapter);

        progressBar.setVisibility(View.VISIBLE);
        rcv_document.setVisibility(View.GONE);

        // The local-to-server lookup result is unboxed straight into an int, so the customer must
        // already have a server id mapping.
        int customerId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        Map<String, String> data = new HashMap<>();
        data.put("customer_id", String.valueOf(customerId));

        // Documents and status updates use the v8 media type in the service header; updateLastDate
        // uses v4.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<GetDocumentResponse> call = userListInterface.GetDocuments(data);
        call.enqueue(new Callback<GetDocumentResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetDocumentResponse> call, @NonNull Response<GetDocumentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    progressBar.setVisibility(View.GONE);
                    // Only when data is present is the list revealed; otherwise the recycler stays
                    // GONE from the earlier setup and only the message shows.
                    if (!response.body().getData().isEmpty()) {
                        tv_document_detailMsg.setVisibility(View.GONE);
                        rcv_document.setVisibility(View.VISIBLE);
                        documentList.addAll(response.body().getData());
                        detail_document_listAdapter.notifyDataSetChanged();
                    } else {
                        tv_document_detailMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    tv_document_detailMsg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetDocumentResponse> call, @NonNull Throwable e) {
                progressBar.setVisibility(View.GONE);
                tv_document_detailMsg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Deletes a document by server id behind a non-cancelable progress dialog. A successful HTTP
     * response reloads the whole document list through callDocumentApi. A failed response or a
     * network error only closes the dialog and leaves the list as it was.
     */
    public void removeDocumentApi(int id) {

        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        int customerId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        Map<String, Object> data = new HashMap<>();
        data.put("customer_id", String.valueOf(customerId));
        // The document id goes in as an Integer object while customer_id is sent as a string,
        // which is why the map is typed String to Object.
        data.put("id", id);

        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<GetDocumentResponse> call = userListInterface.RemoveDocuments(data);
        call.enqueue(new Callback<GetDocumentResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetDocumentResponse> call, @NonNull Response<GetDocumentResponse> response) {
                Utility.dismissProgressDialog(getActivity(), pd);
                if (response.isSuccessful()) {
                    callDocumentApi();
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetDocumentResponse> call, @NonNull Throwable e) {
                Utility.dismissProgressDialog(getActivity(), pd);
            }
        });
    }

    /**
     * Each role branch builds the same three intents for the subscription calendar, customer
     * status and extra-rate screens; the branches differ only in which cards and labels they show.
     * The own role and the parent role are both checked, so either one matching selects the
     * branch. For example, own role "9" with parent "5" takes the first branch, keeps hardware
     * visible, and then also runs setUpUiForAgent.
     */
    private void setUpAccordingToRole() {
        String psrole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
        String srole = SharedPreferencesManager.getRole();
        if ((srole.equalsIgnoreCase("5") || srole.equalsIgnoreCase("11") || srole.equalsIgnoreCase("15")) ||
                (psrole.equals("5") || psrole.equals("11") || psrole.equalsIgnoreCase("15"))) {
            subscriptionIntent = new Intent(getActivity(), SubscriptionCalendarActivity.class);
            customerStatusIntent = new Intent(getActivity(), ChangeCustomerStatusActivity.class);
            customerExtraRateIntent = new Intent(getActivity(), CustomerExtraRateEdit.class);
            // Inside the first group, role 15 on either side hides the hardware card, while 5 and
            // 11 show it.
            if (srole.equalsIgnoreCase("15") || psrole.equalsIgnoreCase("15")) {
                card_hardware_detail.setVisibility(View.GONE);
            } else {
                card_hardware_detail.setVisibility(View.VISIBLE);
            }
            ll_gst_type.setVisibility(View.VISIBLE);
            emptyview.setText(R.string.no_subscription);
            pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));
            card_document_detail.setVisibility(View.VISIBLE);
        }
        else if (srole.equalsIgnoreCase("13") || psrole.equalsIgnoreCase("13") ||
                srole.equalsIgnoreCase("14") || psrole.equalsIgnoreCase("14")) {
            subscriptionIntent = new Intent(getActivity(), SubscriptionCalendarActivity.class);
            customerStatusIntent = new Intent(getActivity(), ChangeCustomerStatusActivity.class);
            customerExtraRateIntent = new Intent(getActivity(), CustomerExtraRateEdit.class);
            card_hardware_detail.setVisibility(View.GONE);
            ll_gst_type.setVisibility(View.VISIBLE);
            emptyview.setText(R.string.no_subscription);
            pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));

        } else if (srole.equalsIgnoreCase("6") || srole.equalsIgnoreCase("7") || srole.equalsIgnoreCase("8") || srole.equalsIgnoreCase("16") ||
                psrole.equalsIgnoreCase("6") || psrole.equalsIgnoreCase("7") || psrole.equalsIgnoreCase("8") || psrole.equalsIgnoreCase("16")) {
            subscriptionIntent = new Intent(getActivity(), SubscriptionCalendarActivity.class);
            customerStatusIntent = new Intent(getActivity(), ChangeCustomerStatusActivity.class);
            customerExtraRateIntent = new Intent(getActivity(), CustomerExtraRateEdit.class);
            card_hardware_detail.setVisibility(View.GONE);
            emptyview.setText(R.string.no_subscription);
            pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));

        } else {
            subscriptionIntent = new Intent(getActivity(), SubscriptionCalendarActivity.class);
            customerStatusIntent = new Intent(getActivity(), ChangeCustomerStatusActivity.class);
            customerExtraRateIntent = new Intent(getActivity(), CustomerExtraRateEdit.class);

            if (psrole.equalsIgnoreCase("12")) {
                card_hardware_detail.setVisibility(View.VISIBLE);
            } else {
                card_hardware_detail.setVisibility(View.GONE);
            }
        }

        // Only the own role is checked here, so the permission-based hiding applies to the
        // signed-in account with role 9, whatever its parent role.
        if (srole.equalsIgnoreCase("9")) {
            setUpUiForAgent();
        }
    }

    /**
     * Can only hide controls, never show them. Each edit control is hidden when its stored
     * permission flag is false, and the extra-rate edit is hidden in every case.
     */
    private void setUpUiForAgent() {
        if (SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER))
                fcd_tv_edit_hardware.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_UPDATE_SUBSCRIPTION))
                fcd_tv_add_subscription.setVisibility(View.GONE);
            fcd_tv_edit_extra_rate.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER_STATUS))
                holidya.setVisibility(View.GONE);
            fcd_tv_edit_extra_rate.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_BILLING))
                fcd_tv_edit_bill.setVisibility(View.GONE);
        } else {
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER))
                fcd_tv_edit_hardware.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_UPDATE_SUBSCRIPTION))
                fcd_tv_add_subscription.setVisibility(View.GONE);
            fcd_tv_edit_extra_rate.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER_STATUS))
                holidya.setVisibility(View.GONE);
            fcd_tv_edit_extra_rate.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_BILLING))
                fcd_tv_edit_bill.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the section heading by business type: coaching uses the fees word, cable or ISP uses
     * the plan word, and any other business uses the product word, each followed by a space and
     * the detail suffix. It also attaches layout managers and the initially empty subscription
     * adapter.
     */
    private void viewConditions() {

        tv_subscription.setText((SharedPreferencesManager.isRoleCoaching() ? getString(R.string.fees) : (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() ? getString(R.string.plan) : getString(R.string.product))) + " " + getString(R.string.detail_text));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rcvsetupboxNumber.setLayoutManager(layoutManager);
        // The adapter receives the fragment and the local id; subList is empty at this point and
        // is filled later by getSubscription.
        mSubscriptionDisplayAdapter = new SubscriptionNewAdapter(subList, getActivity(), this, Customer_ID);
        lv_subscription.setAdapter(mSubscriptionDisplayAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lv_subscription.setLayoutManager(layoutManager);

    }

    private void clickButtons() {
        // Swaps the two-row preview adapter for one over the full hardware list, then hides the
        // button so it cannot be tapped again.
        fcd_tv_show_all.setOnClickListener(v -> {
            setupBoxNumberListAdapter = new Recycle_Cable_DisplaySetupBoxNumber_ListAdapter(getActivity(), setTopBoxDetailList, Customer_ID);
            rcvsetupboxNumber.setAdapter(setupBoxNumberListAdapter);
            fcd_tv_show_all.setVisibility(View.GONE);
        });

        holidya.setOnClickListener(view -> {
            // The server id is resolved right before the status flow because every status dialog
            // passes it on as the customer id.
            server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
            addHoliday(view);
        });

        fcd_tv_edit_hardware.setOnClickListener(view -> {
            AddHardwareDetailDialog addHardwareDetailDialog = new AddHardwareDetailDialog();

            // Hardware rows load ordered by _id ascending, so the dialog edits the last one, the
            // row with the highest _id. With no rows it gets a blank detail.
            if (setTopBoxDetailList != null && !setTopBoxDetailList.isEmpty()) {
                addHardwareDetailDialog.setList(Customer_ID, setTopBoxDetailList.get(setTopBoxDetailList.size() - 1), false);
            } else {
                addHardwareDetailDialog.setList(Customer_ID, new SetTopBoxDetail(), false);
            }
            if (getActivity() != null) {
                addHardwareDetailDialog.show(getActivity().getSupportFragmentManager(), "ADD");
            }
        });

        fcd_tv_edit_bill.setOnClickListener(view -> {

            AddBillingDetailBottomSheet addBillingDetailBottomSheet = new AddBillingDetailBottomSheet();

            Bundle bundle = new Bundle();
            bundle.putInt(Utility.CUSTOMER_ID, Customer_ID);
            bundle.putBoolean("is_new_customer", false);
            // Only onHide acts, by dismissing the sheet; the detail callbacks do nothing here, so
            // the screen shows new billing values only once the profile loader delivers fresh
            // data.
            addBillingDetailBottomSheet.setCallBack(new AddBillingDetailBottomSheet.OnDetailSet() {
                @Override
                public void onDetailSet(CustomerUpdateRequest customerUpdateRequest) {
                }

                @Override
                public void onHide() {
                    addBillingDetailBottomSheet.dismiss();
                }

                @Override
                public void onShow() {
                }
            });
            addBillingDetailBottomSheet.setArguments(bundle);
            if (getActivity() != null) {
                addBillingDetailBottomSheet.show(getActivity().getSupportFragmentManager(), "Billing");
            }
        });

        fcd_tv_add_subscription.setOnClickListener(view -> {

            // Roles 5, 11, 13, 14 and 15, on either the own or parent side, skip the choice
            // tooltip and open the plan screen directly from the day after the last bill. All
            // other roles get the three-option tooltip.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                    SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11") ||
                    SharedPreferencesManager.getParentRole().equalsIgnoreCase("13") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("14")
                    || SharedPreferencesManager.getParentRole().equalsIgnoreCase("15")) {

                // Setting this shared flag makes the next onResume refetch today's subscription
                // once, after the user comes back from the plan screen.
                Utility.Subscription_Api_Hit = true;

                Intent intent;
                // Cable businesses edit subscriptions in the expandable plan screen; every other
                // business uses the daily plan screen.
                if (SharedPreferencesManager.isRoleCable()) {
                    intent = new Intent(getActivity(), AddSubscriptionExpandViewActivity.class);
                } else {
                    intent = new Intent(getActivity(), DailyPlanChangeActivity.class);
                }


                intent.putExtra(Utility.CUSTOMER_ID, Customer_ID);
                intent.putExtra("customer_name", s_cust_name);

                String s_sdte = null;
                try {
                    // If parsing the stored last bill date throws anything, the outer catch logs
                    // it and the date extras are skipped, but the activity still opens. If only
                    // the formatting fails, START_DATE_SEND_TAG is sent as null.
                    DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(bill_date);
                    try {
                        s_sdte = dateGeneral.nextDay().format_date_db();
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }

                    intent.putExtra("START_DATE_SEND_TAG", s_sdte);
                    // 9999-12-31 serves as the open-ended end date, the same one passed to the
                    // status dialogs.
                    intent.putExtra("END_DATE_SEND_TAG", "9999-12-31");
                    intent.putExtra("EXTRA_SUBSCRIPTION_DATA", false);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                intent.putExtra("isDefault", false);

                Utility.Subscription_Api_Hit = true;
                startActivityForResult(intent, 104);
            } else {
                Utility.Subscription_Api_Hit = true;
                showSubcriptionPopup(view);
            }
        });
        // Reuses one Intent object built in setUpAccordingToRole, so each tap just overwrites the
        // same customer id extra.
        fcd_tv_edit_extra_rate.setOnClickListener(view -> {
            customerExtraRateIntent.putExtra(extra_tag, Customer_ID);
            startActivity(customerExtraRateIntent);

        });

        fcd_tv_add_more_document.setOnClickListener(v -> {
            // An empty stored plan end date shows the premium-feature prompt instead of the image
            // picker.
            if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty()) {
                Utility.showPremiumFeature(getActivity(), false);
            } else {
                PickImage();
            }
        });
    }

    /**
     * Offers camera or gallery with the remove option and its separator hidden. If camera
     * permission is missing, the camera tap only requests it and does not open the camera in the
     * same tap.
     */
    private void PickImage() {
        if (getActivity() != null) {
            Dialog dialog = new Dialog(getActivity());
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(R.layout.dialog_pick_image);
            TextView txt_camera = dialog.findViewById(R.id.fcd_tv_camera);
            TextView txt_gallery = dialog.findViewById(R.id.fcd_tv_gallery);

            View line_seprater1 = dialog.findViewById(R.id.line_seprater1);
            TextView txt_remove = dialog.findViewById(R.id.fcd_tv_remove);
            line_seprater1.setVisibility(View.GONE);
            txt_remove.setVisibility(View.GONE);
            txt_camera.setOnClickListener(v -> {
                dialog.dismiss();
                if (marshMallowPermission.checkPermissionForCamera()) {
                    openCamera();
                } else {
                    marshMallowPermission.requestPermissionForCamera();
                }
            });
            txt_gallery.setOnClickListener(v -> {
                dialog.dismiss();
                // Check OS And Directly continue
                if (Build.VERSION.SDK_INT > 32) {
                    openGallery();
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(getActivity(), false);
                    } else {
                        openGallery();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Writes the capture to a FileProvider URI passed as EXTRA_OUTPUT, so the camera stores the
     * full-size image in fileProfile instead of returning a thumbnail. The result comes back under
     * PICK_CAMERA_IMAGE.
     */
    private void openCamera() {
        if (getActivity() != null) {
            File imageFile = new File(getActivity().getCacheDir().getPath() + "/image");
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileProfile = new File(getActivity().getCacheDir().getPath() + "/image", "imageProfile.jpg");
            if (!fileProfile.exists()) {
                try {
                    fileProfile.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }
            }
            fileUri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", fileProfile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, PICK_CAMERA_IMAGE);
        }
    }

    private void openGallery() {
        if (getActivity() != null) {
            // Creates the shared cache image directory before picking, so the later crop step can
            // write imageProfile.jpg there.
            File imageFile = new File(getActivity().getCacheDir().getPath() + "/image");
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
        }
    }

    /**
     * Caps the height at 1000 px and keeps the aspect ratio, then recompresses the cropped file at
     * quality 75 on the io scheduler and delivers the result on the main thread. A 3000 by 4000
     * bitmap gives maxWidth = 3000 / 4000 × 1000 = 750 and maxHeight 1000. An 800 by 600 bitmap is
     * at most 1000 high, so it keeps 800 by 600.
     */
    private void compressImage(String docName) {


        File fileTemp = new File(filePath);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float maxHeight = 1000.0f;
        float maxWidth;
        if (bitmap.getHeight() > 1000) {
            // The float cast comes before the division so that width / height is not truncated as
            // integer division; 3000 / 4000 in integers would give 0.
            maxWidth = (float) width / height * maxHeight;
        } else {
            maxWidth = width;
            maxHeight = height;
        }

        if (getActivity() != null) {
            Compressor compressor = new Compressor(getActivity())
                    .setMaxWidth((int) maxWidth)
                    .setMaxHeight((int) maxHeight)
                    .setQuality(75);


            compressor.compressToFileAsFlowable(fileTemp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File compressedImage) {
                            // Runs on the main thread because of observeOn, so the upload can show
                            // its progress dialog directly.
                            transactionWithImage(compressedImage, docName);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // No progress dialog is shown yet at this point, so a failed
                            // compression logs, shows a message and resets nothing else.
                            throwable.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Sends the compressed image as a multipart part named image, with text parts for model_type,
     * type, customer_id and Name. A successful HTTP reply clears filePath and the shared document
     * name, but reloads the document list only when the body's status code is 1. An unsuccessful
     * HTTP reply only hides the progress dialog.
     */
    private void transactionWithImage(File compressedImage, String docName) {

        // The shared Utility progress dialog is hidden in both callbacks, so each upload path must
        // reach one of them.
        Utility.showProgressDialog(getActivity(), R.string.wait);


        int customerId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);


        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        HashMap<String, RequestBody> profileMap = new HashMap<>();

        RequestBody model_type = RequestBody.create(MediaType.parse("text/plain"), "profile");
        profileMap.put("model_type", model_type);

        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "profile");
        profileMap.put("type", type);

        RequestBody propertyImage = RequestBody.create(MediaType.parse("image/*"), compressedImage);
        profileMap.put("customer_id", RequestBody.create(MediaType.parse("text/plain"), customerId + ""));

        profileMap.put("Name", RequestBody.create(MediaType.parse("text/plain"), docName));

        // The current time in milliseconds gives every upload a distinct file name on the form,
        // even though the local temp file name is always the same.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "doc_" + System.currentTimeMillis() + ".jpg", propertyImage);
        Call<UploadImageResponse> call = userListInterface.updateCustomerDocData(profileMap, image);
        call.enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(@NonNull Call<UploadImageResponse> call, @NonNull Response<UploadImageResponse> response) {
                Utility.hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    filePath = "";
                    Utility.DOCUMENT_NAME = "";
                    if (response.body().getStatusCode() == 1) {
                        callDocumentApi();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UploadImageResponse> call, @NonNull Throwable e) {
                filePath = "";
                Utility.hideProgressDialog();
                filePath = "";
                // Connection and JSON parse failures both show the connect-to-internet message;
                // any other failure shows the exception's own message.
                if ((e instanceof IOException) || (e instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(getActivity(), e.getMessage());
                }
            }
        });
    }


    /**
     * The image to crop goes through the static Utility.MFILETEMP rather than the intent, and the
     * cropped bitmap comes back through Utility.MIMAGE under request code 100.
     */
    private void startCropImage() {
        Intent intent = new Intent(getActivity(), CropImageFram.class);
        intent.putExtra("view", true);
        startActivityForResult(intent, 100);
    }

    /**
     * Drives the document pipeline in three stages: gallery or camera result, then crop result,
     * then write and compress. Results for requests 104 and 10001 are passed to the superclass
     * only and get no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    // Converts the returned content URI to a file path; a null path ends the flow
                    // quietly, with no crop and no message.
                    filePath = Utility.getPath(getActivity(), data.getData());
                    if (filePath != null) {
                        try {
                            Utility.MFILETEMP = new File(filePath);
                            startCropImage();
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        } else if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // The camera wrote straight into fileProfile, so that file is cropped; a null
            // fileProfile skips the crop.
            if (fileProfile != null) {
                filePath = fileProfile.getAbsolutePath();
                try {
                    Utility.MFILETEMP = new File(filePath);
                    startCropImage();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            if (Utility.MIMAGE != null && getActivity() != null) {
                bitmap = Utility.MIMAGE;

                // After a gallery pick fileProfile may still be null, so the temp file and its URI
                // are created here before the cropped bitmap is written.
                if (fileProfile == null) {
                    fileProfile = new File(getActivity().getCacheDir().getPath() + "/image", "imageProfile.jpg");
                    if (!fileProfile.exists()) {
                        try {
                            fileProfile.createNewFile();
                        } catch (IOException e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                    fileUri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", fileProfile);
                }
                filePath = fileProfile.getAbsolutePath();
                try {
                    // Writes the cropped bitmap as a JPEG at quality 85, and the stream is closed
                    // before compressImage reads the same path and recompresses it at 75. The
                    // document name comes from the shared Utility.DOCUMENT_NAME.
                    FileOutputStream out = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    compressImage(Utility.DOCUMENT_NAME);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }

        }


    }

    /**
     * Anchors a modal tooltip above the tapped view with three start choices: day after the last
     * bill, today, or a date picked in the calendar screen. The first two open the plan screen
     * directly with request code 104; the third goes through subscriptionIntent.
     */
    private void showSubcriptionPopup(View view) {
        if (getActivity() != null) {
            SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(view)
                    .text("Test")
                    .arrowColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .animated(false)
                    .gravity(Gravity.TOP)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .contentView(R.layout.dialog_status)
                    .focusable(true)
                    .build();
            tooltip.show();
            RelativeLayout rl_next = tooltip.findViewById(R.id.rl_next_bill);
            TextView round_next_bill = tooltip.findViewById(R.id.tv_next);

            RelativeLayout rl_today = tooltip.findViewById(R.id.rl_today);
            TextView round_today = tooltip.findViewById(R.id.tv_today);

            RelativeLayout rl_somedays = tooltip.findViewById(R.id.rl_somedays);
            TextView round_somedays = tooltip.findViewById(R.id.tv_someDays);

            round_next_bill.setText(getString(R.string.changeFromNext));
            round_today.setText(getString(R.string.changeFromToday));
            round_somedays.setText(getString(R.string.changeFromCalender));


            rl_next.setOnClickListener(v -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                // The start date is the day after the stored last bill date, formatted for the
                // database; a ParseException leaves it null, but the screen still opens.
                DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(bill_date);
                String s_sdte = null;
                try {
                    s_sdte = dateGeneral.nextDay().format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                Intent intent;
                if (SharedPreferencesManager.isRoleCable()) {
                    intent = new Intent(getActivity(), AddSubscriptionExpandViewActivity.class);
                } else {
                    intent = new Intent(getActivity(), DailyPlanChangeActivity.class);
                }
                intent.putExtra(Utility.CUSTOMER_ID, Customer_ID);
                intent.putExtra("customer_name", s_cust_name);

                try {
                    intent.putExtra("START_DATE_SEND_TAG", s_sdte);
                    intent.putExtra("END_DATE_SEND_TAG", "9999-12-31");
                    intent.putExtra("EXTRA_SUBSCRIPTION_DATA", false);

                    // Only roles 6, 7, 8 and 9, or parent roles 6, 7 and 8, also receive the raw
                    // last bill date as LastBillDate.
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                            || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("9") ||
                            SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7")
                            || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8")) {
                        intent.putExtra("LastBillDate", bill_date);
                    }

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

                intent.putExtra("isDefault", false);

                Utility.Subscription_Api_Hit = true;
                startActivityForResult(intent, 104);
            });
            rl_today.setOnClickListener(v -> {

                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }

                // Today's date in database format is used as the start, so the change applies from
                // the current day.
                DateGeneral dateGeneral = DateGeneral.getDateTimeFromCal(Calendar.getInstance());
                String s_sdte = null;
                try {
                    s_sdte = dateGeneral.format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                Intent intent;
                if (SharedPreferencesManager.isRoleCable()) {
                    intent = new Intent(getActivity(), AddSubscriptionExpandViewActivity.class);
                } else {
                    intent = new Intent(getActivity(), DailyPlanChangeActivity.class);
                }
                intent.putExtra(Utility.CUSTOMER_ID, Customer_ID);
                intent.putExtra("customer_name", s_cust_name);

                try {
                    intent.putExtra("START_DATE_SEND_TAG", s_sdte);
                    intent.putExtra("END_DATE_SEND_TAG", "9999-12-31");
                    intent.putExtra("EXTRA_SUBSCRIPTION_DATA", false);

                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                            || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("9") ||
                            SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7")
                            || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8")) {
                        intent.putExtra("LastBillDate", bill_date);
                    }

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

                intent.putExtra("isDefault", false);

                Utility.Subscription_Api_Hit = true;
                startActivityForResult(intent, 104);
            });
            rl_somedays.setOnClickListener(v -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }

                // subscriptionIntent is one object reused across taps, so extras put on it by
                // earlier taps stay on it, and each tap overwrites only the keys it sets.
                subscriptionIntent.putExtra(Utility.CUSTOMER_ID, Customer_ID);
                subscriptionIntent.putExtra("customer_name", s_cust_name);

                if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                        || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("9") ||
                        SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7")
                        || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8")) {
                    subscriptionIntent.putExtra("LastBillDate", bill_date);
                }

                Utility.Subscription_Api_Hit = true;

                startActivityForResult(subscriptionIntent, REQUEST_CODE_CALENDAR);
            });
        }
    }

    /**
     * For roles 5, 11, 13, 14 and 15, on either side, it opens a single confirm dialog that flips
     * the status from the fixed start 2010-01-01 with the calendar icon enabled; the date rows
     * stay hidden. Other roles get the three-option status tooltip. Nothing opens until the
     * profile loader has filled customerAtServer.
     */
    private void addHoliday(View view) {
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")
                || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getParentRole().equalsIgnoreCase("13") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("14")
                || SharedPreferencesManager.getParentRole().equalsIgnoreCase("15")) {
            if (customerAtServer != null) {
                if (customerAtServer.getActive_yn() == 1) {
                    // The mark sent is the opposite of the current state: an active customer (1)
                    // is sent "0", and an inactive one is sent "1". With a null date argument,
                    // SetStatusupdate receives the 2010-01-01 string unchanged.
                    ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.lable_mark_inactive), getString(R.string.inactive_cus_msg),
                            "0", "2010-01-01", "9999-12-31",
                            "-1", false, null, true);
                } else {
                    ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.label_mark_active), getString(R.string.active_cus_msg),
                            "1", "2010-01-01", "9999-12-31", "-1", false, null, true);
                }
            }
        } else {
            if (customerAtServer != null) {
                showStatusPopup(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Restarting the loaders on every resume re-reads the local rows, so changes made in the
     * status, billing or hardware screens show once the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSubscription();
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_DETAIL_LOADER, null, this);
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_HARDWARE_DETAIL_LOADER, null, this);
        LoaderManager.getInstance(this).restartLoader(SUBSCRIPTION_LOADER, null, this);
    }

    /**
     * Runs only when Utility.Subscription_Api_Hit is set, and clears the flag before the request,
     * so one resume triggers one fetch and a failed call is not retried. It asks for today only,
     * with start equal to end.
     */
    public void getSubscription() {
        if (Utility.Subscription_Api_Hit) {
            Utility.Subscription_Api_Hit = false;
            int customerId = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
            String s_sdte = null;
            DateGeneral dateGeneral = DateGeneral.getDateTimeFromCal(Calendar.getInstance());
            try {
                s_sdte = dateGeneral.format_date_db();
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
            final Call<GetMonthSubscriptionResponse> call;
            Map<String, String> data = new HashMap<>();
            data.put("customer_id", String.valueOf(customerId));
            data.put("start", s_sdte);
            data.put("end", s_sdte);
            call = userListInterface.getCustomerSubscriptionDetail(data);

            call.enqueue(new Callback<GetMonthSubscriptionResponse>() {
                @Override
                public void onResponse(@NonNull Call<GetMonthSubscriptionResponse> call, @NonNull Response<GetMonthSubscriptionResponse> response) {
                    // An empty, failed or null-data response leaves the previous list and views
                    // untouched.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null && !response.body().getData().isEmpty()) {
                        List<GetMonthSubscriptionResponse.Datum> list = response.body().getData();
                        subList.clear();

                        String msg = "";
                        // Flattens the products of every returned entry into subList and keeps the
                        // message of the last entry. For example, two entries with 3 and 0
                        // products give 3 rows, titled with the second entry's message; if that
                        // message is empty, the title is hidden.
                        for (int i = 0; i < list.size(); i++) {
                            msg = list.get(i).getMessage();
                            for (int j = 0; j < list.get(i).getProducts().size(); j++) {
                                GetMonthSubscriptionResponse.Datum.Product product = list.get(i).getProducts().get(j);
                                subList.add(new SubscriptionModel(product.getProduct_id(), product.getStart(), product.getEnd(),
                                        product.getActiveYn(), product.getTitle(), product.getQty()));
                            }
                        }

                        if (msg != null && !msg.isEmpty()) {
                            sdf_tv_title.setText(msg);
                            // The message shows as a title only when it is non-empty and there is
                            // at least one product row.
                            if (subList.isEmpty()) {
                                sdf_tv_title.setVisibility(View.GONE);
                            } else {
                                sdf_tv_title.setVisibility(View.VISIBLE);
                            }
                        } else {
                            sdf_tv_title.setVisibility(View.GONE);
                        }
                        if (!subList.isEmpty()) {
                            lv_subscription.setVisibility(View.VISIBLE);
                            emptyview.setVisibility(View.GONE);
                        } else {
                            lv_subscription.setVisibility(View.GONE);
                            emptyview.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built over the same subList instance on each successful
                        // fetch instead of notifying the old one.
                        mSubscriptionDisplayAdapter = new SubscriptionNewAdapter(subList, getActivity(), CustomerDetailFragment.this, Customer_ID);
                        lv_subscription.setAdapter(mSubscriptionDisplayAdapter);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetMonthSubscriptionResponse> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Builds the status-change confirm dialog. The cancel parameter is shown as the main title and
     * the title parameter as the body text. mark is the status to send, validation "-1" hides the
     * to-date and day-count rows, and dateChange shows the from-date row. A non-null edate_genrate
     * replaces the start date that is sent, and editDate shows the calendar icon.
     */
    private void ShowBillOrPaymentDialog(final String id, final String cancel, final String title
            , final String mark, final String last_genrate, final String end_dat, final String validation, boolean dateChange
            , DateGeneral edate_genrate, boolean editDate) {
        if (getActivity() != null) {
            // A one-element array so the lambdas can change it; it becomes set_as_default. Every
            // caller here passes validation "-1", which sets it to 1, and cb_setDefault is hidden,
            // so it stays 1.
            final int[] bool = {0};


            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_holiday);


            TextView tv_main_title = dialog.findViewById(R.id.tv_main_title);
            final CheckBox cb_isChange = dialog.findViewById(R.id.cb_isChange);
            RelativeLayout rl_expire_on = dialog.findViewById(R.id.rl_expire_on);

            // The expire-on row appears only for an inactive customer in a cable or ISP business.
            if (customerAtServer.getActive_yn() == 0 && (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP())) {
                rl_expire_on.setVisibility(View.VISIBLE);
            } else {
                rl_expire_on.setVisibility(View.GONE);
            }
            TextView tvLastDate = dialog.findViewById(R.id.tvLastDate);
            String s_cdte = "";
            try {
                s_cdte = Utility.getCurrentDate();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            // The localized hint contains a #Date# placeholder, replaced with today's date; a
            // failure to read the date leaves it as an empty string.
            tvLastDate.setText(getString(R.string.clickHereToChangeDate).replaceAll("#Date#", s_cdte));
            TextView tv_title = dialog.findViewById(R.id.tv_title);
            TextView from_date = dialog.findViewById(R.id.from_date_prog);
            TextView to_date = dialog.findViewById(R.id.to_date_prog);
            TextView tv_validation = dialog.findViewById(R.id.tv_noOfDate);
            Button btn = dialog.findViewById(R.id.btn_update);
            ImageView calender = dialog.findViewById(R.id.calender);
            btn.setText(getString(R.string.ok));
            if (editDate) {
                calender.setVisibility(View.VISIBLE);
            } else {
                calender.setVisibility(View.GONE);
            }
            final Button btnno = dialog.findViewById(R.id.btn_cancel);
            final CheckBox cb_setDefault = dialog.findViewById(R.id.cb_setDefault);
            LinearLayout linear1 = dialog.findViewById(R.id.linear1);

            cb_setDefault.setVisibility(View.GONE);
            tv_title.setText(title);
            tv_main_title.setText(cancel);
            dialog.setCancelable(true);
            // parseInt throws on a non-numeric validation string, and that happens outside the try
            // block below.
            if (Integer.parseInt(validation) == -1) {
                to_date.setVisibility(View.GONE);
                tv_validation.setVisibility(View.GONE);
                dialog.findViewById(R.id.tv_label_nodays).setVisibility(View.GONE);
                dialog.findViewById(R.id.tv_label_todate).setVisibility(View.GONE);
                bool[0] = 1;
            }

            // Leaves the dialog for the status screen, passing the day after the last bill as
            // startDate, the end date, the checkbox state and yesterday as changeDate. It uses
            // request code 10001, the same value as REQUEST_CODE_CALENDAR.
            calender.setOnClickListener(v -> {
                dialog.dismiss();
                customerStatusIntent.putExtra(Utility.CHECk_CUSTOMER_OR_PROD, Utility.CUSTOMER);
                customerStatusIntent.putExtra(extra_tag, Customer_ID);
                DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(bill_date);
                try {
                    String s_sdte = dateGeneral.nextDay().format_date_db();
                    customerStatusIntent.putExtra("startDate", s_sdte);
                    customerStatusIntent.putExtra("endDate", end_dat);
                    customerStatusIntent.putExtra("cb_isChange", cb_isChange.isChecked());
                    customerStatusIntent.putExtra("changeDate", Utility.getYesterdayDate());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                startActivityForResult(customerStatusIntent, 10001);
            });

            try {

                // With dateChange false the whole date block is hidden. Otherwise the from date
                // fades in, and the to date and day count would only be filled when validation is
                // not "-1".
                if (dateChange) {
                    from_date.setText(last_genrate);
                    from_date.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.fadein));
                    if (Integer.parseInt(validation) != -1) {
                        to_date.setText(end_dat);
                        to_date.startAnimation(AnimationUtils.loadAnimation(
                                getActivity(), R.anim.fadein));
                        tv_validation.setText(validation);
                        tv_validation.startAnimation(AnimationUtils.loadAnimation(
                                getActivity(), R.anim.fadein));
                    }
                } else {
                    linear1.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            dialog.setOnDismissListener(DialogInterface::cancel);
            dialog.setOnCancelListener(DialogInterface::cancel);
            cb_setDefault.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    bool[0] = 1;
                } else {
                    bool[0] = 0;
                }
            });

            // When the box is ticked, the last bill date is first moved to yesterday through a
            // separate request that is not awaited. Then the status update is sent using
            // edate_genrate formatted for the database if given, or else the last_genrate string.
            btn.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    if (cb_isChange.isChecked()) {
                        updateLastDate(DateGeneral.getDateFromDbDateTime(Utility.getYesterdayDate()));
                    }
                    if (edate_genrate != null) {
                        SetStatusupdate(id, edate_genrate.format_date_db(), end_dat, mark, bool[0]);
                    } else {
                        SetStatusupdate(id, last_genrate, end_dat, mark, bool[0]);
                    }

                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            });
            btnno.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }

    /**
     * Posts the new last bill date under the v4 media type. Only when the reply's status code is 1
     * does it write last_bill_date in date-time form and a fresh upd_timestamp into the local
     * customer row matched by _id.
     */
    private void updateLastDate(DateGeneral dateGeneral) {
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        Map data = new HashMap();
        data.put("id", "" + server_cid);

        try {
            // If formatting fails, the request is still sent with only the id.
            data.put("date", dateGeneral.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        Call c = uli.updateBillDate(data);
        c.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getStatus_code() == 1) {
                    try {

                        String where = "_id = " + Customer_ID;
                        ContentValues values = new ContentValues();
                        values.put("last_bill_date", dateGeneral.format_date_time_db());
                        values.put("upd_timestamp", Utility.getCurrentDateTime());
                        if (getActivity() != null) {
                            getActivity().getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                                    values, where, null);
                        }
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable e) {
            }
        });

    }

    /**
     * Builds one of three queries by id, and any unmatched id falls to the subscription join.
     * Customer_ID is an int, so concatenating it into the selection needs no quoting or selection
     * args. Returns null when the fragment is detached.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (getActivity() != null) {
            if (id == CUSTOMER_DETAIL_LOADER) {
                return new CursorLoader(getActivity(), DbContract.customer_Entry.CONTENT_URI,
                        null, "_id"
                        + " = " + Customer_ID, null, null);
            } else if (id == CUSTOMER_HARDWARE_DETAIL_LOADER) {
                return new CursorLoader(getActivity(), DbContract.hardwareDetail_Entry.CONTENT_URI,
                        HARDWARE_DETAIL_COLUMN, "c_id"
                        + " = " + Customer_ID, null, "_id ASC");
            } else {
                String where = "customer_id = " + Customer_ID;
                return new CursorLoader(getActivity(),
                        DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_NAME,
                        SUBSCRIPTION_COLUMN,
                        where,
                        null,
                        "end_date desc , product_name ASC");
            }
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Condition for Customer Profile Detail
        if (loader.getId() == CUSTOMER_DETAIL_LOADER) {
            // Only the first profile row is read; an empty cursor returns early and leaves the
            // previous values on screen.
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();

                customerAtServer = CustomerAtServer.fromCursor(data);
                // Stores the last bill date that the subscription and status flows read when the
                // user later taps their options.
                bill_date = customerAtServer.getLast_bill_date();

                int billType = customerAtServer.getBill_type();
                int gst_type = customerAtServer.getIgst_applicable();
                int billFrequency = customerAtServer.getBill_frequency();
                // Bill type 0 means postpaid; any other value shows prepaid.
                if (billType == 0) {
                    tv_bll_type.setText(R.string.postpaid);
                } else {
                    tv_bll_type.setText(R.string.prepaid);
                }
                // Outside the +91 country code, types 1 and 2 both show the generic tax label and
                // the row caption switches to tax type. With +91, 1 maps to the CGST/SGST label, 2
                // to IGST, and anything else to no GST.
                if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                    if (gst_type == 1) {
                        tv_gst_type.setText(getString(R.string.tax));
                    } else if (gst_type == 2) {
                        tv_gst_type.setText(getString(R.string.tax));
                    } else {
                        tv_gst_type.setText(getString(R.string.noTax));
                    }
                    tvgstType.setText(getString(R.string.taxType));
                } else {
                    if (gst_type == 1) {
                        tv_gst_type.setText(R.string.label_cgst_sgst);
                    } else if (gst_type == 2) {
                        tv_gst_type.setText(R.string.label_igst);
                    } else {
                        tv_gst_type.setText(R.string.label_no_gst);
                    }

                }

                // Frequency 0 means monthly. A positive value is a custom count, so 15 shows "15"
                // in the custom text. A negative value is shown by absolute value in the month
                // text, so -3 shows "3".
                if (billFrequency == 0) {
                    tv_bll_frequency.setText(R.string.des_monthly_bill);
                } else if (billFrequency > 0) {
                    tv_bll_frequency.setText(getString(R.string.des_custom_bill, String.valueOf(billFrequency)));
                } else {
                    tv_bll_frequency.setText(getString(R.string.des_mnth_bill, String.valueOf(Math.abs(billFrequency))));
                }
                if (customerAtServer.getActive_yn() == 1) {
                    sc_holidayActive.setChecked(true);
                    String activeText = getString(R.string.status) + " " + getString(R.string.active);
                    tv_customerStatus.setText(activeText);
                } else {
                    sc_holidayActive.setChecked(false);
                    String inactiveText = getString(R.string.status) + " " + getString(R.string.label_inactive);
                    tv_customerStatus.setText(inactiveText);
                }
                // A negative delivery charge is shown as its absolute value under the discount
                // label, so -50 shows as 50 with "discount"; a positive one under the additional-charge label.
                if (customerAtServer.getDelivery_charge_in_cur() == 0) {
                    // With a zero charge, the description label keeps whatever text
                    // setUpAccordingToRole gave it.
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
                } else {
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.abs(customerAtServer.getDelivery_charge_in_cur())));
                    pdf_tv_customer_delivery_desc.setText(customerAtServer.getDelivery_charge_in_cur() < 0 ? R.string.discount : R.string.additional_charge);
                }
            } else {
                return;
            }
        }

        // Condition for Customer Status Loader
        else if (loader.getId() == CUSTOMER_STATUS_LOADER) {
            // An end date equal to Utility.HIGH_DATE, the open-ended date, means the customer is
            // active.
            if (data != null && data.getCount() != 0) {
                data.moveToFirst();
                if (data.getString(COL_END_DATE).equals(Utility.HIGH_DATE)) {
                    String activeText = getString(R.string.status) + " " + getString(R.string.active);
                    tv_customerStatus.setText(activeText);
                    sc_holidayActive.setChecked(true);
                } else {
                    sc_holidayActive.setChecked(false);
                    String inactiveText = getString(R.string.status) + " " + getString(R.string.label_inactive);
                    tv_customerStatus.setText(inactiveText);
                }
            } else {
                return;
            }

        } else if (loader.getId() == CUSTOMER_HARDWARE_DETAIL_LOADER) {
            // A new list on each load means the show-all and edit-hardware handlers switch to the
            // new data while an open dialog keeps its old entry.
            setTopBoxDetailList = new ArrayList<>();
            if (data != null && data.getCount() != 0) {
                // A fresh loader cursor starts before its first row, so moveToNext visits every
                // row, including the first.
                while (data.moveToNext()) {
                    SetTopBoxDetail topBoxDetail = new SetTopBoxDetail();
                    String stb_no = data.getString(0);
                    // Null text columns become empty strings so the adapter and the edit dialog
                    // never receive null; a non-null value is read again unchanged.
                    if (stb_no == null) stb_no = "";
                    else {
                        stb_no = data.getString(0);
                    }
                    String card_no = data.getString(1);
                    if (card_no == null) card_no = "";
                    else {
                        card_no = data.getString(1);
                    }
                    String stb_name = data.getString(2);
                    if (stb_name == null) stb_name = "";
                    else {
                        stb_name = data.getString(2);
                    }
                    String membership_no = data.getString(3);
                    if (membership_no == null) membership_no = "";
                    else {
                        membership_no = data.getString(3);
                    }

                    // Column 4 is server_id, and it is stored as the detail's id.
                    int local_id = data.getInt(4);
                    topBoxDetail.setCard_no(card_no);
                    topBoxDetail.setStb_no(stb_no);
                    topBoxDetail.setStb_name(stb_name);
                    topBoxDetail.setMembership_no(membership_no);
                    topBoxDetail.setId(local_id);
                    setTopBoxDetailList.add(topBoxDetail);
                }
            }
            List<SetTopBoxDetail> re_list = new ArrayList<>();
            rcvsetupboxNumber.setVisibility(View.VISIBLE);
            // The preview holds at most two rows and the show-all button appears only past two.
            // Five rows give a two-row preview with the button; two rows show both with no button.
            if (setTopBoxDetailList.size() > 2) {
                fcd_tv_show_all.setVisibility(View.VISIBLE);
            } else {
                fcd_tv_show_all.setVisibility(View.GONE);
            }
            for (int i = 0; i < setTopBoxDetailList.size(); i++) {
                re_list.add(setTopBoxDetailList.get(i));
                // Breaking after index 1 stops the copy once two rows have been added.
                if (i == 1) break;
            }
            setupBoxNumberListAdapter = new Recycle_Cable_DisplaySetupBoxNumber_ListAdapter(getActivity(), re_list, Customer_ID);
            rcvsetupboxNumber.setAdapter(setupBoxNumberListAdapter);

        } else if (loader.getId() == CUSTOMER_EXTRA_LOADER) {
            // An end date other than HIGH_DATE zeroes every charge and discount on the copy and
            // shows 0. With the open-ended date, the absolute delivery charge is shown and a
            // negative one switches the label to discount. A null end date changes nothing, and an
            // empty cursor shows 0.
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                CustomerExtrasAtServer customerExtrasAtServer = CustomerExtrasAtServer.fromCursor(data);
                if (customerExtrasAtServer.getEnd_date() != null) {
                    if (!customerExtrasAtServer.getEnd_date().equals(Utility.HIGH_DATE)) {
                        customerExtrasAtServer.setDelivery_charge_in_cur(0.00);
                        customerExtrasAtServer.setDelivery_charge_in_perc(0.00);
                        customerExtrasAtServer.setDiscount_in_cur(0.00);
                        customerExtrasAtServer.setDiscount_in_perc(0.00);
                        tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
                    } else {
                        if (customerExtrasAtServer.getDelivery_charge_in_cur() == 0) {
                            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
                        } else {
                            tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.abs(customerExtrasAtServer.getDelivery_charge_in_cur())));
                            if (customerExtrasAtServer.getDelivery_charge_in_cur() < 0) {
                                pdf_tv_customer_delivery_desc.setText(R.string.discount);
                            }
                        }
                    }
                }
            } else {
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Sends start, end, status, set_as_default and customer_id behind a non-cancelable progress
     * dialog. A status code of 1 writes the new active_yn into the local customer row, which the
     * restarted profile loader then shows; either way the server's message is toasted. An
     * unsuccessful HTTP response only closes the dialog.
     */
    private void SetStatusupdate(final String id, final String fromDate,
                                 final String endDate, final String mark, final int bool) {

        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        Map<String, Object> data = new HashMap<>();
        data.put("start", fromDate);
        data.put("end", endDate);
        data.put("status", mark);
        data.put("set_as_default", bool);
        data.put("customer_id", id);


        UserListInterface uli = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v8+json");
        Call<UpdateGenralResponse> c = uli.UpdateCustomerStatus(data);

        c.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {

                Utility.dismissProgressDialog(getActivity(), pd);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus_code() == 1) {
                        ContentValues values = new ContentValues();
                        values.put("active_yn", mark);
                        // Matches on the server_cid field, which the holiday-icon tap set; the
                        // callers here pass that same value as the id argument.
                        String where = "server_cid=" + server_cid;
                        if (getActivity() != null) {
                            getActivity().getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                                    values, where, null);
                            Toast.makeText(getActivity(), response.body().getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (response.body() != null) {
                        Toast.makeText(getActivity(), response.body().getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable e) {
                Utility.dismissProgressDialog(getActivity(), pd);
                // Connection and JSON parse failures both show the connect-to-internet message;
                // anything else shows the exception's message.
                if ((e instanceof IOException) || (e instanceof JsonSyntaxException)) {

                    CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));

                } else {

                    CheckConstraint.getbuilder(getActivity(), e.getMessage());

                }
            }
        });

    }

    /**
     * The option labels depend on whether the customer is active now. Next bill and today open the
     * confirm dialog with the opposite mark, the dates visible and the calendar icon hidden. The
     * some-days option goes straight to the status screen with request code 10001.
     */
    private void showStatusPopup(View view) {

        if (getActivity() != null) {
            SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(view)
                    .text("Test")
                    .arrowColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .animated(false)
                    .gravity(Gravity.TOP)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .contentView(R.layout.dialog_status)
                    .focusable(true)
                    .build();


            tooltip.show();


            RelativeLayout rl_next = tooltip.findViewById(R.id.rl_next_bill);
            TextView round_next_bill = tooltip.findViewById(R.id.tv_next);

            RelativeLayout rl_today = tooltip.findViewById(R.id.rl_today);
            TextView round_today = tooltip.findViewById(R.id.tv_today);

            RelativeLayout rl_somedays = tooltip.findViewById(R.id.rl_somedays);
            TextView round_somedays = tooltip.findViewById(R.id.tv_someDays);

            if (customerAtServer.getActive_yn() == 1) {
                round_next_bill.setText(getString(R.string.inmarkActiveOnNextBill));
                round_today.setText(getString(R.string.inmarkActiveFromToday));
                round_somedays.setText(getString(R.string.removeHolidayForSomeDays));
            } else {
                round_next_bill.setText(getString(R.string.markActiveOnNextBill));
                round_today.setText(getString(R.string.markActiveFromToday));
                round_somedays.setText(getString(R.string.putHolidayaForSomeDays));
            }


            rl_next.setOnClickListener(v -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                DateGeneral dd = DateGeneral.getDateFromDbDateTime(bill_date);
                try {
                    // The UI-formatted day after the last bill is only displayed. The date
                    // actually sent is the separate DateGeneral built by
                    // setLastDayOfMonth().nextDay() on the same starting date.
                    String ss = dd.nextDay().format_date_ui();
                    if (customerAtServer.getActive_yn() == 1) {
                        ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.lable_mark_inactive), getString(R.string.inactive_cus_msg),
                                "0", ss, "9999-12-31",
                                "-1", true, dd.setLastDayOfMonth().nextDay(), false);

                    } else {
                        ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.label_mark_active), getString(R.string.active_cus_msg),
                                "1", ss, "9999-12-31",
                                "-1", true, dd.setLastDayOfMonth().nextDay(), false);
                    }

                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

            });
            rl_today.setOnClickListener(v -> {

                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }

                // Today is both displayed and passed as the DateGeneral that is sent, so the
                // status change starts from the current day.
                DateGeneral dd_today = DateGeneral.getDateTimeFromCal(Calendar.getInstance());
                try {
                    String ss_today = dd_today.format_date_ui();
                    if (customerAtServer.getActive_yn() == 1) {
                        ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.lable_mark_inactive), getString(R.string.inactive_cus_msg),
                                "0", ss_today, "9999-12-31",
                                "-1", true, dd_today, false);

                    } else {
                        ShowBillOrPaymentDialog(String.valueOf(server_cid), getString(R.string.label_mark_active), getString(R.string.active_cus_msg),
                                "1", ss_today, "9999-12-31",
                                "-1", true, dd_today, false);
                    }

                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            });
            rl_somedays.setOnClickListener(v -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }

                customerStatusIntent.putExtra(Utility.CHECk_CUSTOMER_OR_PROD, Utility.CUSTOMER);
                customerStatusIntent.putExtra(extra_tag, Customer_ID);
                startActivityForResult(customerStatusIntent,10001);
            });
        }
    }
}
