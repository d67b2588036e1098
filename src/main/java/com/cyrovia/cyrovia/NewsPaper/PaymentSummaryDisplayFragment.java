/*
 * Fetches a payment summary for a date range and shows its totals and per-mode breakdowns.
 * onCreateView binds four label/amount rows and picks the date field to filter on from a stored
 * preference. onActivityCreated then reads the range and filter options from the fragment
 * arguments, which can override that field, and starts the request unless the viewer is a
 * supervisor. api_call_modes chooses an API media type and one of three request shapes from the
 * user role, the agent id and the hosting activity's "agent" extra. Its callback passes a
 * successful body to setData.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.Date_Send;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.TotalList;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.WholePaymentModeNew;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentSummaryDisplayFragment extends BaseFragment {

    private View rootview;
    private Date_Send date_range;
    private Context mContext;
    private RecyclerView rv_modes, rv_modes_final;
    private TextView tv_total_label, tv_total_amt, tv_disc_label,
            tv_disc_amt, tv_paid_label, tv_paid_amt, tv_total_count_label, tv_total_count;
    private boolean isUser, isSupervisor;
    private int AgentId;
    /**
     * -1 means no payment mode filter. When arguments are present, getInt overwrites it and yields
     * 0 if the key is missing.
     */
    private int filterModeId = -1;
    private RelativeLayout card_view1;
    /**
     * When id is 5 or 2, api_call_modes adds the date field, area and payment mode filters to the
     * request.
     */
    private int id;
    private String area, filterDataShown;
    /**
     * Names the date column the server filters on. It is set from preferences in onCreateView and
     * may be replaced by the filterDataShown argument.
     */
    private String dataFilter = "create_date";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_payment_summary_display, container, false);
        mContext = getActivity();
        rv_modes_final = rootview.findViewById(R.id.rv_modes_final);
        card_view1 = rootview.findViewById(R.id.card_view1);
        rv_modes = rootview.findViewById(R.id.rv_modes);
        View vPaid = rootview.findViewById(R.id.view_paid);
        View vDisc = rootview.findViewById(R.id.view_discount);
        View vTot = rootview.findViewById(R.id.view_total);
        View vTotCount = rootview.findViewById(R.id.view_count_total);
        // Each included row reuses the same tv_category/tv_amt ids, so the lookups are scoped to
        // the row view rather than rootview.
        tv_total_count_label = vTotCount.findViewById(R.id.tv_category);
        tv_total_count = vTotCount.findViewById(R.id.tv_amt);
        tv_paid_label = vPaid.findViewById(R.id.tv_category);
        tv_paid_amt = vPaid.findViewById(R.id.tv_amt);
        tv_disc_label = vDisc.findViewById(R.id.tv_category);
        tv_disc_amt = vDisc.findViewById(R.id.tv_amt);
        tv_total_label = vTot.findViewById(R.id.tv_category);
        tv_total_amt = vTot.findViewById(R.id.tv_amt);
        // Amounts are styled bold and their labels normal.
        tv_paid_amt.setTextAppearance(getActivity(), R.style.normal_text_bold);
        tv_disc_amt.setTextAppearance(getActivity(), R.style.normal_text_bold);
        tv_total_amt.setTextAppearance(getActivity(), R.style.normal_text_bold);
        tv_total_count.setTextAppearance(getActivity(), R.style.normal_text_bold);
        tv_total_count_label.setTextAppearance(getActivity(), R.style.normal_text);
        tv_paid_label.setTextAppearance(getActivity(), R.style.normal_text);
        tv_disc_label.setTextAppearance(getActivity(), R.style.normal_text);
        tv_total_label.setTextAppearance(getActivity(), R.style.normal_text);
        // A stored 0, which is also the default when nothing is stored, filters on create_date;
        // any other value filters on record_date.
        int isDispatchSelected = SharedPreferencesManager.getSharedInt
                (getActivity(), "data_show_on_date_range", 0);
        if (isDispatchSelected == 0) {
            dataFilter = "create_date";
        } else {
            dataFilter = "record_date";
        }
        return rootview;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        try {
            final Bundle extras = getArguments();
            if (extras != null) {
                // When opened from PaymentSummary only EXTRA_DATE_SEND_TAG is supplied, so the
                // other values fall back to their defaults: AgentId 0, both flags false, id 0 and
                // area null.
                date_range = (Date_Send) extras.getSerializable("EXTRA_DATE_SEND_TAG");
                AgentId = extras.getInt("AgentId", 0);
                isUser = extras.getBoolean("isUser", false);
                isSupervisor = extras.getBoolean("isSupervisor", false);
                id = extras.getInt("id", 0);
                area = extras.getString("area");
                filterModeId = extras.getInt("filterModeId");
                filterDataShown = extras.getString("filterDataShown");
                if (filterDataShown != null && !filterDataShown.isEmpty()) {
                    dataFilter = filterDataShown;
                }
            }
        } catch (Exception exception) {
            // A failure while reading arguments, such as a wrong serialized type, is logged, and
            // the fields keep whatever they held.
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + exception.getMessage());
        }

        // Supervisors see neither the summary card nor any request.
        if (isSupervisor) {
            card_view1.setVisibility(View.GONE);
        } else {
            card_view1.setVisibility(View.VISIBLE);
            api_call_modes();
        }
    }

    private void setData(final WholePaymentModeNew payment) {
        // A null total or list throws here, and the try in onResponse catches it.
        TotalList tl = payment.getTotalList();
        tv_paid_label.setText(getString(R.string.paid));
        tv_disc_label.setText(getString(R.string.discount));
        tv_total_label.setText(getString(R.string.total));
        tv_total_count_label.setText(getString(R.string.no_of_people));
        // Amounts are converted to double before currency formatting. The count uses the
        // default-locale NumberFormat, so 12345 shows with grouping, e.g. 12,345 in a US locale.
        tv_paid_amt.setText(Utility.format_amount_in_cur(tl.getTotalPaid().doubleValue()));
        tv_disc_amt.setText(Utility.format_amount_in_cur(tl.getTotalDiscount().doubleValue()));
        tv_total_amt.setText(Utility.format_amount_in_cur(tl.getTotalPayments().doubleValue()));
        tv_total_count.setText(NumberFormat.getInstance().format(tl.getTotalCount()));

        // rv_modes lists the per-mode entries from the response's data, while rv_modes_final lists
        // the entries nested inside the same TotalList.
        rv_modes.setAdapter(new RecyclerAdapterPaymentModes(payment.getData(), mContext));
        rv_modes.setLayoutManager(new LinearLayoutManager(mContext));


        TotalList tlFinal = payment.getTotalList();
        rv_modes_final.setAdapter(new RecyclerEachMode(tlFinal.getData()));
        rv_modes_final.setLayoutManager(new LinearLayoutManager(mContext));
    }

    // Fetches the payment summary grouped by payment mode
    private void api_call_modes() {

        // The progress dialog is dismissed in both onResponse and onFailure, so each path must
        // keep that call.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.getting_it_from_server));
        pd.show();

        UserListInterface user_list;
        // The v4 media type is used for role 9, a non-zero AgentId, or an activity started with an
        // "agent" extra; all other callers get v5. && binds tighter than ||, so the three intent
        // checks form one condition.
        if ((AgentId != 0 || SharedPreferencesManager.getRole().equalsIgnoreCase("9")) || getActivity() != null && getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getSerializable("agent") != null) {
            user_list = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        } else {
            user_list = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        }

        Call<WholePaymentModeNew> call;
        // Role 9 sends the Date_Send to the summary-area path given explicitly. The next branch
        // covers callers with no agent context, and the last builds a key/value map for a specific
        // agent or admin.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            if (id == 5 || id == 2) {
                // Filters are written into the Date_Send taken from the arguments, so they travel
                // in the request object. A blank area or "No Area" becomes an empty string, and an
                // unset mode (-1) becomes 0.
                date_range.setDate_range(dataFilter);
                if (area != null && !area.isEmpty() && !area.equals("No Area")) {
                    date_range.setArea(area);
                } else {
                    date_range.setArea("");
                }
                if (filterModeId != -1) {
                    date_range.setPayment_mode(Integer.valueOf(filterModeId));
                } else {
                    date_range.setPayment_mode(Integer.valueOf(0));
                }
            }
            call = user_list.GetPaymentModesArea(date_range, "api/agent/payments/summary-area");
        } else if ((getActivity() == null || getActivity().getIntent().getExtras() == null
                || getActivity().getIntent().getExtras().getSerializable("agent") == null)
                && AgentId == 0) {
            // Uses the same filter setup as the role 9 branch, but sends through the overload
            // without an explicit path.
            if (id == 5 || id == 2) {
                date_range.setDate_range(dataFilter);
                if (area != null && !area.isEmpty() && !area.equals("No Area")) {
                    date_range.setArea(area);
                } else {
                    date_range.setArea("");
                }
                if (filterModeId != -1) {
                    date_range.setPayment_mode(Integer.valueOf(filterModeId));
                } else {
                    date_range.setPayment_mode(Integer.valueOf(0));
                }
            }
            call = user_list.GetPaymentModesArea(date_range);
        } else {
            Map<String, Object> data = new HashMap<>();
            // With isUser, AgentId is sent as admin_id. Otherwise the user id comes from AgentId
            // or, when that is 0, from the activity's AgentModel extra.
            if (isUser) {
                data.put("admin_id", AgentId);
            } else {
                if (AgentId != 0)
                    data.put("user_id", AgentId);
                else if (getActivity().getIntent().getExtras() != null) {
                    AgentModel agentModel = (AgentModel) getActivity().getIntent().getExtras().getSerializable("agent");
                    if (agentModel != null)
                        data.put("user_id", agentModel.getId());
                }
            }
            data.put("from_date", date_range.getFrom_date());
            data.put("to_date", date_range.getTo_date());
            // Here unset filters are left out of the map rather than sent blank. With id 5, area
            // "No Area" and mode -1, the map holds at most the id key, from_date, to_date and
            // date_range.
            if (id == 5 || id == 2) {
                data.put("date_range", dataFilter);
                if (area != null && !area.isEmpty() && !area.equals("No Area")) {
                    data.put("area", area);
                }
                if (filterModeId != -1) {
                    data.put("payment_mode", filterModeId);
                }
            }
            call = user_list.GetPaymentModesAreaOfAgent(data);
        }


        // Both callback paths run their body through getAvailableActivity and dismiss the progress
        // dialog there.
        call.enqueue(new Callback<WholePaymentModeNew>() {
            @Override
            public void onResponse(@NonNull Call<WholePaymentModeNew> call, @NonNull final Response<WholePaymentModeNew> response) {
                getAvailableActivity(mActivity -> {
                    pd.dismiss();
                    try {
                        if (response.isSuccessful()) {
                            // A successful response with an empty body leaves the fields blank and
                            // shows no message.
                            rootview.setVisibility(View.VISIBLE);
                            final WholePaymentModeNew payment = response.body();
                            if (payment != null) {
                                setData(payment);
                            }
                        } else {
                            // Non-2xx responses show the HTTP status message in an error dialog.
                            new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.oops))
                                    .setContentText(response.message())
                                    .show();
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                });

            }

            @Override
            public void onFailure(@NonNull Call<WholePaymentModeNew> call, @NonNull final Throwable t) {
                getAvailableActivity(mActivity -> {
                    pd.dismiss();
                    // Network or conversion failures show the throwable's message, using the
                    // activity passed in as the dialog context.
                    new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.oops))
                            .setContentText(t.getMessage())
                            .show();
                });

            }
        });
    }
}
