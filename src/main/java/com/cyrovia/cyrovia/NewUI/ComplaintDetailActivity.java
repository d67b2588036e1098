/*
 * Shows one complaint taken from the shared Utility.dat holder and lets the user edit its text,
 * change its status, assign an agent, add a comment, delete it, open its customer or share a
 * message about it. onCreate fills the views from that complaint, lists the customer's set-top
 * boxes from the local hardware_detail table for some roles, wires the click handlers and then
 * calls getAgentList, whose callback finds agentName from the complaint's agent id. Every server
 * action goes through UserListService with the same versioned media type. On success most actions
 * update the in-memory complaint and its TextView and raise Utility.complaintStatusChange. The
 * share texts read agentName, so they show "None" until the agent list has loaded and matched.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.CableOperator.Recycle_Cable_DisplaySetupBoxNumber_ListAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.StartSnapHelper;
import com.cyrovia.cyrovia.widget.TouchEffectTextView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplaintDetailActivity extends AppCompatActivity {

    /**
     * Views that server callbacks rewrite after onCreate: the complaint text, its status and the
     * assigned agent's name.
     */
    private TextView tv_complaint, tv_status, tv_assignTo;
    /**
     * The complaint on screen, set from Utility.dat in onCreate. Every handler reads it, and the
     * status, message and agent callbacks change its fields in place.
     */
    private GetComplaintsResponse.Complaints data;
    /**
     * Agent choices. getAgentList rebuilds it with a "None" entry of id 0 first, then appends the
     * agents the server returns. The agent picker, AssignAgent's name lookup and the edit dialog's
     * spinner all read it.
     */
    private List<AgentModel> agentList;

    /**
     * Name shown under "assign to" and used in the "working" share text. It stays "None" until an
     * agent in agentList has the complaint's agent id.
     */
    private String agentName = "None";

    /**
     * Status values sent to the server. The share handlers compare them with data.getStatus()
     * ignoring case, and the status picker maps its rows 0, 1 and 2 to them in this order.
     */
    private final String COMPLAINT_OPEN = "open",
            COMPLAINT_WORKING = "working",
            COMPLAINT_RESOLVED = "resolved";


    /**
     * Builds the screen from Utility.dat. With no complaint there it finishes at once, so no
     * listener is set and no agent list is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail);

        // The toolbar's up arrow is handled in onOptionsItemSelected as a back press.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.complaintDetail);
        }


        TextView tv_complaintNo = findViewById(R.id.tv_complaintno);
        TextView tv_complaintCn = findViewById(R.id.tv_complaint_cn);
        TextView tv_complaintCno = findViewById(R.id.tv_complaint_cno);
        TextView tv_complaintTime = findViewById(R.id.tv_complaint_time);
        tv_complaint = findViewById(R.id.tv_complaint);
        TextView tv_complaint_address = findViewById(R.id.tv_complaint_address);
        CardView fl_complaint_address = findViewById(R.id.fl_complaint_address);
        TouchEffectTextView btnEdit = findViewById(R.id.fcd_tv_edit_content);
        tv_status = findViewById(R.id.tv_status);
        TouchEffectTextView btnStutaus = findViewById(R.id.fcd_tv_edit_status);
        tv_assignTo = findViewById(R.id.tv_assignTo);
        TouchEffectTextView btnAssign = findViewById(R.id.fcd_tv_edit_assign);
        CardView fl_customer = findViewById(R.id.fl_complaint_cn);
        ImageView deleteButton = findViewById(R.id.iv_delete);
        ImageView shareButton = findViewById(R.id.iv_share);
        RelativeLayout bottomLayout = findViewById(R.id.tv_add_comment);
        CardView commentCard = findViewById(R.id.fl_comment);
        CardView assignCard = findViewById(R.id.fl_assignTo);
        RecyclerView rcv_setupboxNumber = findViewById(R.id.rcv_setupboxNumber);
        CardView hardware_card = findViewById(R.id.fl_hardware);

        // Nothing can be shown without a complaint, so the activity closes and the return skips
        // all later setup that reads data.
        if (Utility.dat == null) {
            finish();
            return;
        } else {

            data = Utility.dat;
            // The hardware card is shown only when the role or the parent role is "5" or "11", or
            // the role alone is "9". Every other role hides it.
            if (SharedPreferencesManager.getRole().equals("5") || SharedPreferencesManager.getParentRole().equals("5")
                    || SharedPreferencesManager.getRole().equals("11") || SharedPreferencesManager.getParentRole().equals("11")
                    || SharedPreferencesManager.getRole().equals("9")) {

                hardware_card.setVisibility(View.VISIBLE);
                List<SetTopBoxDetail> hardwareList = new ArrayList<>();

                // Reads the customer's hardware rows by matching c_server_id with the complaint's
                // customer id. Each row becomes a SetTopBoxDetail holding box number, card number,
                // box name and membership number. getColumnIndexOrThrow throws if one of these
                // columns is missing.
                Cursor customerCursor = DbHelper.instance.getReadableDatabase()
                        .rawQuery("SELECT * FROM hardware_detail where c_server_id = " + data.getCustomerId(), null);
                while (customerCursor.moveToNext()) {
                    String stbNo = customerCursor.getString(customerCursor.getColumnIndexOrThrow("stb_no"));
                    String cardNo = customerCursor.getString(customerCursor.getColumnIndexOrThrow("card_no"));
                    String STBName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("stb_name"));
                    String memNo = customerCursor.getString(customerCursor.getColumnIndexOrThrow("membership_no"));
                    SetTopBoxDetail setTopBoxDetail = new SetTopBoxDetail();
                    setTopBoxDetail.setStb_no(stbNo);
                    setTopBoxDetail.setCard_no(cardNo);
                    setTopBoxDetail.setStb_name(STBName);
                    setTopBoxDetail.setMembership_no(memNo);
                    hardwareList.add(setTopBoxDetail);
                }
                // The boxes scroll sideways, and StartSnapHelper snaps the list as it scrolls.
                rcv_setupboxNumber.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                SnapHelper helper = new StartSnapHelper();
                helper.attachToRecyclerView(rcv_setupboxNumber);
                Recycle_Cable_DisplaySetupBoxNumber_ListAdapter mAdapter = new Recycle_Cable_DisplaySetupBoxNumber_ListAdapter(this,
                        hardwareList, 0);
                rcv_setupboxNumber.setAdapter(mAdapter);
                // The cursor is closed after its rows have been copied into hardwareList, so the
                // adapter does not need it.
                customerCursor.close();
            } else {
                hardware_card.setVisibility(View.GONE);
            }


            // Fills the header from the complaint: id, customer name, contact, time, message and
            // status.
            tv_complaintNo.setText(String.valueOf(data.getId()));
            tv_complaintCn.setText(data.getName());
            if (data.getCustomer_no() != null && !data.getCustomer_no().isEmpty())
                tv_complaintCno.setText(data.getCustomer_no());
            else if (data.getEmail() != null && !data.getEmail().isEmpty())
                tv_complaintCno.setText(data.getEmail());
            else
                tv_complaintCno.setText("0");

            // Only the part after the first space of createdAt is shown. A value "day time" shows
            // "time".
            tv_complaintTime.setText(data.getCreatedAt().split(" ")[1]);
            tv_complaint.setText(data.getMessage());
            tv_status.setText(data.getStatus());

            // The address card appears only for a non-empty billing address.
            if (data.getBilling_address() != null && !data.getBilling_address().isEmpty()) {
                tv_complaint_address.setText(data.getBilling_address());
                fl_complaint_address.setVisibility(View.VISIBLE);
            } else
                fl_complaint_address.setVisibility(View.GONE);

        }

        // Delete sends the complaint id as a string. On success the dialog built by getbuilder
        // closes this screen.
        deleteButton.setOnClickListener(view -> {
            DeleteRequest(String.valueOf(data.getId()));
        });
        btnEdit.setOnClickListener(view -> {
            ShowEditComplaintDialog();
        });

        // Role "9" cannot reassign or delete, so both controls are hidden. The hardware card set
        // above stays visible for this role.
        if (SharedPreferencesManager.getRole().equals("9")) {
            assignCard.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

        }


        // The customer screen expects a local id, so the server customer id is mapped through the
        // table from CustomerLocalServer. SparseIntArray.get returns 0 when the id has no mapping.
        fl_customer.setOnClickListener(v -> {
            CustomerLocalServer localServer = new CustomerLocalServer();
            SparseIntArray LocalServerID = localServer.IDServertoLocal(ComplaintDetailActivity.this);
            Intent intent = new Intent(ComplaintDetailActivity.this, CustomerDetailNewActivity.class);
            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, LocalServerID.get(data.getCustomerId()));
            intent.putExtra("customer_name", data.getName());
            startActivity(intent);
        });


        // Opens the three-row status picker. Picking a row calls changeStatus.
        btnStutaus.setOnClickListener(v -> {
            showDialogStaus();
        });

        // Opens the agent picker with the current list and the complaint's agent id, which marks
        // the assigned row. If the server list has not arrived yet, only the "None" entry is
        // listed.
        btnAssign.setOnClickListener(v -> {
            showDialog(agentList, data.getAgent_id());

        });

        bottomLayout.setOnClickListener(v -> {
            showFollowUpPopup();
        });

        // The comment list is opened with the complaint id as an int extra under "complaint_id".
        commentCard.setOnClickListener(view -> {

            Intent intent = new Intent(ComplaintDetailActivity.this, ShowCommentActivity.class);
            intent.putExtra("complaint_id", data.getId());
            startActivity(intent);
        });

        shareButton.setOnClickListener(view -> {
            showdialogWhatsapps();

        });
        // Runs last, after the views are bound. Its callback writes tv_assignTo and agentName once
        // the server answers.
        getAgentList();
    }

    /**
     * Bottom sheet with three share targets: WhatsApp Business, WhatsApp and any other app. The
     * two WhatsApp options build the same status-based customer message and differ only in the app
     * package.
     */
    private void showdialogWhatsapps() {
        Dialog dialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.bottomsheet_whatsapp_share_both, null, false);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv = dialogView.findViewById(R.id.selectTxt);
        tv.setText(getString(R.string.selecttheApptobeSharedTextOn));

        LinearLayout ll_whatsapp_buissness = dialogView.findViewById(R.id.ll_whatsapp_business);
        LinearLayout ll_whatsapp = dialogView.findViewById(R.id.ll_whatsapp);
        LinearLayout ll_other = dialogView.findViewById(R.id.ll_other);

        // The message template is chosen by status: open gives the complaint number, working gives
        // the agent name and resolved asks for a new complaint on any further issue. A status
        // matching none of the three leaves the message empty.
        ll_whatsapp_buissness.setOnClickListener(view -> {
            if (data != null) {
                String message = "";
                String mob_no = "";

                if (data.getStatus().compareToIgnoreCase(COMPLAINT_OPEN) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint has been successfully added in our system. Your Complaint number is " +
                            data.getId() + ". We will resolve it as soon as possible.\n\nThanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                } else if (data.getStatus().compareToIgnoreCase(COMPLAINT_WORKING) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint - " + data.getMessage() + " has been successfully assigned to our Agent - " +
                            agentName + ". He/She will get in touch with you shortly" +
                            "\n\n - Thanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                } else if (data.getStatus().compareToIgnoreCase(COMPLAINT_RESOLVED) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint - " + data.getMessage() + " has been successfully resolved. " +
                            "In case of any issue, please raise a new complaint for the same." +
                            "\n\nThanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                }
                // Same contact fallback as the header, with "0" meaning that neither number nor
                // email is set.
                if (data.getCustomer_no() != null && !data.getCustomer_no().isEmpty())
                    mob_no = data.getCustomer_no();
                else if (data.getEmail() != null && !data.getEmail().isEmpty())
                    mob_no = data.getEmail();
                else
                    mob_no = "0";

                // Without a contact, the text goes through a chooser limited to the Business
                // package, so the user picks the chat. Otherwise a send link carries the number
                // prefixed with 91 and the URL-encoded text. For example, number "12345" becomes
                // phone "9112345".
                if (mob_no.equals("0")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(Utility.WHATSAPP_BUSINESS_PACKAGE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = null;
                    try {
                        uri = "https://api.whatsapp.com/send?phone=91" + mob_no + "&text=" + URLEncoder.encode(message, "UTF-8");
                        intent.setPackage("com.whatsapp.w4b");
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);

                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                }
            }
        });

        // Generic share: an internal note with complaint number, name, contact and text, sent as
        // plain text to any app through a chooser. It uses no status template and no agent name.
        ll_other.setOnClickListener(view -> {
            if (data != null) {
                String mob_no = "None";
                if (data.getCustomer_no() != null && !data.getCustomer_no().isEmpty())
                    mob_no = data.getCustomer_no();
                else if (data.getEmail() != null && !data.getEmail().isEmpty())
                    mob_no = data.getEmail();
                else
                    mob_no = "None";

                // A customer number of "0" is treated the same as no contact and printed as
                // "None".
                if (mob_no.equals("0"))
                    mob_no = "None";
                String message = "Complain number " + data.getId() + " has been created for customer name - " +
                        data.getName() + "-" + mob_no + " Complaint - " + data.getMessage();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        // Same flow as the Business option, but aimed at the standard WhatsApp package.
        ll_whatsapp.setOnClickListener(view -> {

            if (data != null) {
                String mob_no = "";
                String message = "";
                if (data.getStatus().compareToIgnoreCase(COMPLAINT_OPEN) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint has been successfully added in our system. Your Complaint number is " +
                            data.getId() + ". We will resolve it as soon as possible.\n\nThanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                } else if (data.getStatus().compareToIgnoreCase(COMPLAINT_WORKING) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint - " + data.getMessage() + " has been successfully assigned to our Agent - " +
                            agentName + ". He/She will get in touch with you shortly" +
                            "\n\n - Thanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                } else if (data.getStatus().compareToIgnoreCase(COMPLAINT_RESOLVED) == 0) {
                    message = "Dear " + data.getName() +
                            ",\n\nYour complaint - " + data.getMessage() + " has been successfully resolved. " +
                            "In case of any issue, please raise a new complaint for the same." +
                            "\n\nThanks - " +
                            SharedPreferencesManager.getSharedString(this, "distributor_name");

                }
                if (data.getCustomer_no() != null && !data.getCustomer_no().isEmpty())
                    mob_no = data.getCustomer_no();
                else if (data.getEmail() != null && !data.getEmail().isEmpty())
                    mob_no = data.getEmail();
                else
                    mob_no = "0";


                // No contact here too means a plain share limited to Utility.WHATSAPP_PACKAGE.
                // Otherwise the link is opened in the "com.whatsapp" package.
                if (mob_no.equals("0")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(Utility.WHATSAPP_PACKAGE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = null;
                    try {
                        uri = "https://api.whatsapp.com/send?phone=91" + mob_no + "&text=" + URLEncoder.encode(message, "UTF-8");
                        intent.setPackage("com.whatsapp");
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);

                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                }
            }
        });

        dialog.show();
    }

    /**
     * Popup for adding a comment. It is not cancelable, so only the cross or the save button
     * closes it.
     */
    public void showFollowUpPopup() {
        Dialog followUpDialog = new Dialog(ComplaintDetailActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View followView = inflater.inflate(R.layout.popup_comment, null, false);
        followUpDialog.setContentView(followView);
        followUpDialog.setCancelable(false);
        if (followUpDialog.getWindow() != null) {
            followUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ImageView cross = followUpDialog.findViewById(R.id.cross);
        TextView btnSaveNow = followUpDialog.findViewById(R.id.tv_save_now);
        EditText etFollowUp = followUpDialog.findViewById(R.id.et_comment);
        cross.setOnClickListener(view -> {
            followUpDialog.cancel();
        });

        btnSaveNow.setOnClickListener(view -> {

            // The text is read before the dialog is cancelled. It is sent with the user id stored
            // under "did" and the complaint id.
            String followUp = etFollowUp.getText().toString();
            followUpDialog.cancel();

            AddComment(SharedPreferencesManager.getSharedInt(this, "did"), followUp, data.getId());

        });

        // show() is wrapped so that a failure to attach the window is logged instead of crashing.
        try {
            followUpDialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

    }


    /**
     * Posts a new comment. The map keys user_id, complaints_id and comments are the form fields
     * the endpoint receives.
     */
    private void AddComment(int id, String comment, int complaintId) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", id);
        map.put("complaints_id", complaintId);
        map.put("comments", comment);

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = apiService.AddComplaintComment(map);

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // status_code 1 shows the server message in a CheckConstraint dialog. Any other
                // code shows it as a toast. Retrofit gives a null body for a non-2xx reply, which
                // leads to the generic error toast.
                if (response.body() != null) {
                    if (response.body().getStatus_code() == 1) {
                        CheckConstraint.getbuilder(ComplaintDetailActivity.this, response.body().getMessage());
                    } else {
                        Toast.makeText(ComplaintDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(ComplaintDetailActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // IOException (network failure) and JsonSyntaxException (a reply that is not valid
                // JSON) both show the connect-to-internet message. Any other failure shows the
                // throwable's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }
            }
        });

    }

    /**
     * Deletes this complaint through a general delete endpoint. The "type" value "complaint" tells
     * the endpoint what the id refers to.
     */
    private void DeleteRequest(String id) {

        Map<String, Object> map = new HashMap<>();
        map.put("type", "complaint");
        map.put("id", id);

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = apiService.DeleteSubscriptionRequesr(map);

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.body() != null) {
                    if (response.body().getStatus_code() == 1) {
                        // Uses this class's getbuilder rather than CheckConstraint's, because its
                        // OK button also closes the screen of the deleted complaint.
                        getbuilder(ComplaintDetailActivity.this, response.body().getMessage());

                    } else {
                        Toast.makeText(ComplaintDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(ComplaintDetailActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }
            }
        });

    }

    /**
     * Blocking message dialog whose OK button sets Utility.complaintStatusChange and finishes this
     * activity. It is not cancelable, so OK is the only way out.
     */
    public void getbuilder(Context context, String message) {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                Utility.complaintStatusChange = true;
                finish();
            });
            builder.setMessage(message);
            builder.setCancelable(false);
            // The context is cast to Activity, and the dialog is skipped when that activity is
            // already finishing, since showing a window then can throw. A non-Activity context
            // throws ClassCastException, which the catch logs.
            if (!((Activity) context).isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }


    /**
     * Sends a new status. The progress dialog cannot be cancelled, which blocks input until a
     * callback dismisses it.
     */
    private void changeStatus(String status) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Map<String, Object> map = new HashMap<>();
        map.put("id", data.getId());
        map.put("status", status);
        Call<UpdateGenralResponse> call = apiService.updateComplaintStatus(map);
        // Role "9" uses the agent status endpoint with the same id and status map.
        if (SharedPreferencesManager.getRole().equals("9")) {
            call = apiService.updateAgentComplaintStatus(map);
        }
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                // Local state changes only when the HTTP call succeeded, the body is present and
                // it has a message. status_code is not checked. Picking "In Progress" stores and
                // shows "working", the raw value, not the label.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getMessage() != null) {
                            data.setStatus(status);
                            tv_status.setText(data.getStatus());
                            Utility.complaintStatusChange = true;
                            CheckConstraint.getbuilder(ComplaintDetailActivity.this, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Replaces the complaint text. update_id carries the current user's "did", and the callbacks
     * follow changeStatus's pattern.
     */
    private void updateComplaint(String message) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Map<String, Object> map = new HashMap<>();
        map.put("update_id", SharedPreferencesManager.getSharedInt(this, "did"));
        map.put("id", data.getId());
        map.put("message", message);
        Call<UpdateGenralResponse> call = apiService.updateComplaintMessage(map);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                // As in changeStatus, a successful reply with a message updates data and
                // tv_complaint. Any other reply only closes the progress dialog.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getMessage() != null) {
                            data.setMessage(message);
                            tv_complaint.setText(data.getMessage());
                            Utility.complaintStatusChange = true;
                            CheckConstraint.getbuilder(ComplaintDetailActivity.this, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }
            }
        });
    }


    /**
     * Plain-label adapter for the status picker. It reuses list_item_customer and hides every
     * widget except the name text.
     */
    public static class StatusListAdapter extends BaseAdapter {
        private final Context context;

        private final List<String> list;

        StatusListAdapter(List<String> customerList, Context context) {

            this.list = customerList;
            this.context = context;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getItem returns the position, not the label. The picker's click handler works from the
         * position.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on each call and convertView is not reused, which is cheap for
            // a three-row list.
            View rowView = inflater.inflate(R.layout.list_item_customer, null);

            ImageView listItemIcon = rowView.findViewById(R.id.list_item_icon);
            TextView tv_status_due_date = rowView.findViewById(R.id.tv_status_due_date);
            tv_status_due_date.setVisibility(View.GONE);
            listItemIcon.setVisibility(View.GONE);
            CheckBox checkbox = rowView.findViewById(R.id.checkbox);

            checkbox.setVisibility(View.GONE);

            TextView listItemName = rowView.findViewById(R.id.list_item_CustName_textview);

            TextView listItemBalance = rowView.findViewById(R.id.plf_tv_balance_amt);

            listItemBalance.setVisibility(View.GONE);
            CardView cardView = rowView.findViewById(R.id.card_status);
            cardView.setVisibility(View.GONE);
            TextView statusTV = rowView.findViewById(R.id.tv_status);
            statusTV.setVisibility(View.GONE);
            listItemName.setText(list.get(i));


            return rowView;
        }
    }

    /**
     * Agent picker. selectedAgent is an agent id, not a list index. The adapter checks the row
     * whose id equals it.
     */
    private void showDialog(final List<AgentModel> list, int selectedAgent) {

        //defining the adapter
        AgentListAdapter adapter = new AgentListAdapter(list, this, selectedAgent);
        View rolesDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_role, null, false);
        final ListView lv = rolesDialogView.findViewById(R.id.lv_roles);
        lv.setAdapter(adapter);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(rolesDialogView).setCancelable(false);
        final AlertDialog dialog = builder1.create();

        // Utility.revealShow plays the reveal animation when the dialog appears. The cancel button
        // runs it in reverse and passes the dialog along.
        dialog.setOnShowListener(dialog1 -> Utility.revealShow(rolesDialogView, true, null));

        rolesDialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> Utility.revealShow(rolesDialogView, false, dialog));

        // A pick first clicks cancel to close the picker, then sends the agent id twice: as a
        // string for the request and as an int to store on success. Choosing "None" sends id 0.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            rolesDialogView.findViewById(R.id.btn_cancel).performClick();
            AssignAgent(String.valueOf(list.get(position).getId()), String.valueOf(data.getId()), list.get(position).getId());

        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        try {
            dialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }


    /**
     * Assigns an agent to this complaint. The complaint id goes under the key "complete_id", which
     * is the field name the request uses.
     */
    private void AssignAgent(String agentId, String complaintId, int id) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        Map<String, Object> map = new HashMap<>();
        map.put("agent_id", agentId);
        map.put("complete_id", complaintId);

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = apiService.AssignAgent(map);

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                if (response.body() != null) {
                    // On status_code 1 the new id is stored and agentList is searched for its
                    // name. If no entry matches, agentName keeps its previous value.
                    if (response.body().getStatus_code() == 1) {
                        CheckConstraint.getbuilder(ComplaintDetailActivity.this, response.body().getMessage());
                        data.setAgent_id(id);
                        // Stops at the first match. The "None" placeholder sits at index 0, so id
                        // 0 always resolves to "None".
                        for (int i = 0; i < agentList.size(); i++) {
                            if (data.getAgent_id() == agentList.get(i).getId()) {
                                agentName = agentList.get(i).getName();
                                break;
                            }
                        }
                        tv_assignTo.setText(agentName);

                    } else {
                        Toast.makeText(ComplaintDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(ComplaintDetailActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }
            }
        });

    }

    /**
     * Status picker. The labels differ from the values sent: Open sends "open", In Progress sends
     * "working" and Resolved sends "resolved".
     */
    private void showDialogStaus() {

        List<String> list = new ArrayList<>();
        list.add("Open");
        list.add("In Progress");
        list.add("Resolved");
        //defining the adapter
        StatusListAdapter adapter = new StatusListAdapter(list, this);
        View rolesDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_role, null, false);
        final ListView lv = rolesDialogView.findViewById(R.id.lv_roles);
        lv.setAdapter(adapter);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(rolesDialogView).setCancelable(false);
        final AlertDialog dialog = builder1.create();

        dialog.setOnShowListener(dialog1 -> Utility.revealShow(rolesDialogView, true, null));

        rolesDialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> Utility.revealShow(rolesDialogView, false, dialog));

        lv.setOnItemClickListener((parent, view, position, id) -> {
            rolesDialogView.findViewById(R.id.btn_cancel).performClick();
            // Any position other than 0 or 1 falls to resolved, which matches the third label.
            if (position == 0)
                changeStatus(COMPLAINT_OPEN);
            else if (position == 1)
                changeStatus(COMPLAINT_WORKING);
            else
                changeStatus(COMPLAINT_RESOLVED);
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        try {
            dialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Adapter for the agent picker. selectionIndex holds an agent id, and the checkbox marks the
     * row with that id.
     */
    public static class AgentListAdapter extends BaseAdapter {
        private final Context context;
        private final int selectionIndex;
        private final List<AgentModel> list;

        AgentListAdapter(List<AgentModel> customerList, Context context, int selectionIndex) {

            this.list = customerList;
            this.context = context;
            this.selectionIndex = selectionIndex;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.list_item_customer, null);

            ImageView listItemIcon = rowView.findViewById(R.id.list_item_icon);
            TextView tv_status_due_date = rowView.findViewById(R.id.tv_status_due_date);
            tv_status_due_date.setVisibility(View.GONE);
            CheckBox checkbox = rowView.findViewById(R.id.checkbox);

            // The checkbox only marks the row and cannot be clicked, so a tap reaches the
            // ListView's item click.
            checkbox.setClickable(false);
            TextView listItemName = rowView.findViewById(R.id.list_item_CustName_textview);

            TextView listItemBalance = rowView.findViewById(R.id.plf_tv_balance_amt);

            listItemBalance.setVisibility(View.GONE);
            CardView cardView = rowView.findViewById(R.id.card_status);
            cardView.setVisibility(View.GONE);
            TextView statusTV = rowView.findViewById(R.id.tv_status);
            statusTV.setVisibility(View.GONE);
            listItemName.setText(list.get(i).getName());
            // Clears any drawables that the shared row layout puts around the name.
            listItemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // clear compound drawables
            // The icon is chosen by Utility from the agent's name.
            listItemIcon.setImageDrawable(Utility.getIconResourceForName(list.get(i).getName()));
            // Only the row whose id equals selectionIndex shows the checkbox. A complaint with
            // agent id 0 therefore checks the "None" row.
            if (list.get(i).getId() == selectionIndex) {

                checkbox.setVisibility(View.VISIBLE);

            } else {

                checkbox.setVisibility(View.GONE);

            }

            return rowView;
        }
    }

    /**
     * Rebuilds agentList with the "None" placeholder of id 0 first, then loads agents from the
     * server behind a progress dialog. Each outcome ends with tv_assignTo showing agentName.
     */
    private void getAgentList() {
        agentList = new ArrayList<>();
        // The placeholder lets a complaint with agent id 0 resolve to "None". It also keeps the
        // list from being empty before the server replies.
        agentList.add(new AgentModel(0, "None", "", 0L, "", false, 0));
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<GetAgentResponse> call = apiService.getAgentsList();
        call.enqueue(new Callback<GetAgentResponse>() {
            @Override
            public void onResponse(Call<GetAgentResponse> call, Response<GetAgentResponse> response) {
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // An empty, missing or failed result leaves agentName at its current
                            // value, "None" unless set earlier.
                            if (response.body().getData().isEmpty()) {
                                tv_assignTo.setText(agentName);
                            } else {
                                // Server agents go after the placeholder, and the loop takes the
                                // first id match. For example, agent id 7 with server ids 3 and 7
                                // gives the list [0, 3, 7] and matches at index 2.
                                agentList.addAll(response.body().getData());
                                for (int i = 0; i < agentList.size(); i++) {
                                    if (data.getAgent_id() == agentList.get(i).getId()) {
                                        agentName = agentList.get(i).getName();
                                        break;
                                    }
                                }
                                tv_assignTo.setText(agentName);
                            }
                        } else {
                            tv_assignTo.setText(agentName);
                        }
                    } else {
                        tv_assignTo.setText(agentName);
                    }
                } else {
                    tv_assignTo.setText(agentName);
                }
            }

            @Override
            public void onFailure(Call<GetAgentResponse> call, Throwable t) {
                // The label is set before the error dialog, so the screen shows "None" or the last
                // name even when loading fails.
                tv_assignTo.setText(agentName);
                Utility.dismissProgressDialog(ComplaintDetailActivity.this, pd);

                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(ComplaintDetailActivity.this, t.getMessage());
                }

            }
        });
    }

    /**
     * Edit dialog built from the add-complaint layout. Its agent spinner is hidden and the title
     * is changed to the edit wording.
     */
    private void ShowEditComplaintDialog() {
        Dialog SubscriptionDialog = new Dialog(ComplaintDetailActivity.this);
        SubscriptionDialog.setContentView(R.layout.dialog_add_compliant);
        LinearLayout ll_sendMsg = SubscriptionDialog.findViewById(R.id.ll_sendMsg);
        EditText et_msg = SubscriptionDialog.findViewById(R.id.et_msg);
        TextView tv_title = SubscriptionDialog.findViewById(R.id.tv_title);
        Spinner spinnerGroup = SubscriptionDialog.findViewById(R.id.spn_agents);
        spinnerGroup.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.editComplaint));

        // Prefills the current text so the user edits it rather than retyping.
        if (data.getMessage() != null && !data.getMessage().isEmpty())
            et_msg.setText(data.getMessage());

        SubscriptionDialog.setCancelable(true);

        // The text is trimmed before the check. Empty text shows a toast and keeps the dialog
        // open. Otherwise updateComplaint runs and the dialog closes.
        ll_sendMsg.setOnClickListener(v -> {
            String msg = et_msg.getText().toString().trim();
            if (!msg.isEmpty()) {
                updateComplaint(et_msg.getText().toString().trim());
                SubscriptionDialog.dismiss();
            } else
                Toast.makeText(ComplaintDetailActivity.this, R.string.please_type_your_complaint_here, Toast.LENGTH_SHORT).show();
        });

        if (agentList != null && !agentList.isEmpty()) {
            ArrayAdapter<AgentModel> groupAdapter = new ArrayAdapter<>(ComplaintDetailActivity.this, android.R.layout.simple_list_item_1, agentList);
            spinnerGroup.setAdapter(groupAdapter);

        }

        SubscriptionDialog.show();
    }

    /**
     * The toolbar's up arrow acts like the back button. super is still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * LocaleHelper.onAttach wraps the base context before the activity uses it, so resources are
     * looked up through the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
