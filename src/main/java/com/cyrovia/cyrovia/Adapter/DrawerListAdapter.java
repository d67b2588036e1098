/*
 * Backs the navigation drawer's ListView with menu rows added one at a time through addMenu.
 * getView inflates each row and decorates it by comparing the row's text to string resources. The
 * "your plan" row shows plan status, end date and an upgrade or renewal button, and the profile
 * row shows a completion bar. The reports and recycle-bin rows show a premium badge when no plan
 * end date is stored. Plan details come from Utility.getPremuim, shared preferences and the user
 * role in SharedPreferencesManager. The button's click handler picks its action from the button's
 * current text, either opening BuyPremiumActivity or fetching a renewal payment link and opening
 * it in a browser.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.RenewalPaymentResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawerListAdapter extends BaseAdapter {
    private final ArrayList<DrawerItem> list = new ArrayList<>();
    private final Activity activity;
    /**
     * Built once from the current time with a US locale and used only to format the stored plan
     * end date for display.
     */
    private final DateGeneral RecordTimeDateGennral;
    /**
     * Read once when the adapter is created, so the plan row does not reflect an end date saved
     * later until a new adapter is built.
     */
    private final String planDate;


    public DrawerListAdapter(Activity _activity) {
        this.activity = _activity;
        this.RecordTimeDateGennral = DateGeneral.getDateTimeFromCal(Calendar.getInstance(Locale.US));
        planDate = SharedPreferencesManager.getSharedString(_activity, "plan_end_date");
    }

    public void addMenu(String menu, int id) {
        // Each call appends a row and refreshes the list at once; the int is stored as the row's
        // drawable resource id.
        list.add(new DrawerItem(menu, id));
        notifyDataSetChanged();
    }

    public String getMenu(int pos) {
        return list.get(pos).getMenu();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DrawerItem; use getMenu to read a row's text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is ignored, so no visibility
        // set on an earlier row carries over to this one.
        Holder holder = new Holder();
        view = LayoutInflater.from(activity).inflate(R.layout.drawer_item, parent, false);
        holder.tv_title = view.findViewById(R.id.tv_title);
        holder.im_icon = view.findViewById(R.id.im_icon);
        holder.iv_premuim = view.findViewById(R.id.iv_premuim);
        holder.tv_sub_title = view.findViewById(R.id.tv_sub_title);
        holder.tv_sub_subtitle = view.findViewById(R.id.tv_sub_subtitle);
        holder.main_view = view.findViewById(R.id.main_view);
        holder.tv_percent = view.findViewById(R.id.tv_percent);
        holder.pbProcessing = view.findViewById(R.id.pbProcessing);
        holder.tv_get = view.findViewById(R.id.tv_get);

        holder.tv_title.setText(list.get(position).getMenu());

        // Rows are identified by their displayed text, so this block runs only for the row whose
        // text equals the your_plan string.
        if (list.get(position).getMenu().compareTo(activity.getString(R.string.your_plan)) == 0) {
            String[] strings = Utility.getPremuim(activity);
            holder.tv_sub_subtitle.setVisibility(View.VISIBLE);
            holder.tv_sub_title.setVisibility(View.VISIBLE);

            // With fewer than three entries, the sub-subtitle and the button are hidden, and the
            // status line stays visible with the layout's own text.
            if (strings.length >= 3) {
                if (strings[0] != null && !strings[0].isEmpty()) {
                    // A premium status with a stored end date reads as the status, the "till"
                    // string and the formatted date; without a date it shows the status alone. A
                    // ParseException is only logged, which leaves the layout's text in place.
                    if (strings[0].equalsIgnoreCase(activity.getString(R.string.PREMIUM))) {
                        if (planDate != null && !planDate.isEmpty()) {
                            try {
                                String date = strings[0] + " " + activity.getString(R.string.till) + " " + RecordTimeDateGennral.format_date_ui_from_db(planDate);
                                holder.tv_sub_title.setText(date);
                            } catch (ParseException parseException) {
                                Log.d("Exception", parseException.toString());
                            }
                        } else {
                            holder.tv_sub_title.setText(strings[0]);
                        }
                    } else if (strings[0].equalsIgnoreCase(activity.getString(R.string.PREMIUMEXPIRED))) {
                        if (planDate != null && !planDate.isEmpty()) {
                            try {
                                String date = strings[0] + " " + activity.getString(R.string.on) + " " + RecordTimeDateGennral.format_date_ui_from_db(planDate);
                                holder.tv_sub_title.setText(date);
                            } catch (ParseException parseException) {
                                Log.d("Exception", parseException.toString());
                            }

                        } else {
                            holder.tv_sub_title.setText(strings[0]);
                        }
                    }

                    // Roles "4" and "9" never see the button. For other roles, PREMIUM offers
                    // renewal when strings[2] is non-empty and parses below 21 (for example "7"),
                    // and an add-on otherwise (for example "30"). DEMO offers premium and hides
                    // the status line, and any other status hides the button.
                    if (!SharedPreferencesManager.getRole().equalsIgnoreCase("4") && !SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                        if (strings[0].equalsIgnoreCase("PREMIUM")) {
                            holder.tv_get.setVisibility(View.VISIBLE);
                            if (strings[2] != null && !strings[2].isEmpty() && Integer.parseInt(strings[2]) < 21) {
                                holder.tv_get.setText(activity.getString(R.string.renewNow));
                            } else {
                                holder.tv_get.setText(activity.getString(R.string.getAddOn));
                            }
                        } else if (strings[0].equalsIgnoreCase("DEMO")) {
                            holder.tv_get.setVisibility(View.VISIBLE);
                            holder.tv_get.setText(activity.getString(R.string.getPremium));
                            holder.tv_sub_title.setVisibility(View.GONE);
                        } else {
                            holder.tv_get.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tv_get.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_get.setVisibility(View.GONE);
                }
                // The second entry, when present, fills the sub-subtitle; otherwise that line is
                // hidden.
                if (strings[1] != null && !strings[1].isEmpty()) {
                    holder.tv_sub_subtitle.setText(strings[1]);
                    holder.tv_sub_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_sub_subtitle.setVisibility(View.GONE);
                }
            } else {
                holder.tv_sub_subtitle.setVisibility(View.GONE);
                holder.tv_get.setVisibility(View.GONE);
            }
            holder.tv_sub_title.setTypeface(null, Typeface.BOLD);
            // The plan row gets a tinted background; the else branch gives every other row white.
            holder.main_view.setBackgroundColor(Color.parseColor("#FCF7F6"));
        } else {
            holder.tv_sub_title.setVisibility(View.GONE);
            holder.tv_sub_subtitle.setVisibility(View.GONE);
            holder.tv_get.setVisibility(View.GONE);
            holder.main_view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }


        // The profile row shows the shared progressBarCount as a percent and as the bar's value,
        // and hides both when the count is 0.
        if (holder.tv_title.getText().equals(activity.getString(R.string.profile))) {
            if (SharedPreferencesManager.progressBarCount != 0) {
                holder.tv_percent.setText(SharedPreferencesManager.progressBarCount + "%");
                holder.tv_percent.setVisibility(View.VISIBLE);
                holder.pbProcessing.setVisibility(View.VISIBLE);
                holder.pbProcessing.setProgress(SharedPreferencesManager.progressBarCount);

            } else {
                holder.tv_percent.setVisibility(View.GONE);
                holder.pbProcessing.setVisibility(View.GONE);
            }
            holder.iv_premuim.setVisibility(View.GONE);
        } else if (holder.tv_title.getText().equals(activity.getString(R.string.reports)) || holder.tv_title.getText().equals(activity.getString(R.string.recyclebin))) {
            // The badge depends on plan_end_date read afresh from preferences, not on planDate
            // cached in the constructor; an empty value shows the badge.
            if (SharedPreferencesManager.getSharedString(activity, "plan_end_date").isEmpty()) {
                holder.iv_premuim.setVisibility(View.VISIBLE);
            } else {
                holder.iv_premuim.setVisibility(View.GONE);
            }
            holder.tv_percent.setVisibility(View.GONE);
            holder.pbProcessing.setVisibility(View.GONE);
            holder.tv_sub_title.setVisibility(View.GONE);

            holder.tv_sub_subtitle.setVisibility(View.GONE);

        } else {
            holder.tv_percent.setVisibility(View.GONE);
            holder.pbProcessing.setVisibility(View.GONE);
            holder.iv_premuim.setVisibility(View.GONE);
        }
        // getIcon returns the resource id that was passed to addMenu.
        holder.im_icon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), list.get(position).getIcon(), null));

        holder.tv_get.setOnClickListener(v -> {
            // The action follows the button's current text, so its labels must stay distinct. The
            // add-on label opens BuyPremiumActivity with From 1 and the renew label fetches a
            // payment link. Anything else, which here can only be the get-premium label, opens
            // BuyPremiumActivity with From 0.
            if (holder.tv_get.getText().toString().equalsIgnoreCase(activity.getString(R.string.getAddOn))) {
                Intent intent = new Intent(activity, BuyPremiumActivity.class);
                intent.putExtra("From", 1);
                activity.startActivity(intent);
            } else if (holder.tv_get.getText().toString().equalsIgnoreCase(activity.getString(R.string.renewNow)))  {
                // The renewal link is fetched asynchronously; the callback runs after this click
                // handler has returned.
                GetRequest getRequest = new GetRequest(0);
                UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
                Call<RenewalPaymentResponse> call = userListInterface.FetchRenewalPaymentLink(getRequest);
                call.enqueue(new Callback<RenewalPaymentResponse>() {
                    @Override
                    public void onResponse(Call<RenewalPaymentResponse> call, Response<RenewalPaymentResponse> response) {
                        // Only a successful response with status_code 1 is acted on; any other
                        // response is dropped without a message.
                        if (response.isSuccessful() && response.body() != null && response.body().getStatus_code() == 1) {
                           String payment_link = response.body().getData().getPayment_link();
                           if (payment_link != null && !payment_link.isEmpty()) {
                               // Sets the shared Profile_Api_Hit flag, then hands the link to
                               // whichever app handles ACTION_VIEW for it.
                               Utility.Profile_Api_Hit = true;
                               Intent i = new Intent(Intent.ACTION_VIEW);
                               i.setData(Uri.parse(payment_link));
                               activity.startActivity(i);
                           } else {
                               Toast.makeText(activity, "Link not found", Toast.LENGTH_SHORT).show();
                           }

                        }
                    }

                    @Override
                    public void onFailure(Call<RenewalPaymentResponse> call, Throwable t) {
                        // Network and JSON parse failures are logged with a fixed message; other
                        // throwables go by with no log.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            Log.d("Exception", "Exception");
                        }
                    }
                });

            } else {
                Intent intent = new Intent(activity, BuyPremiumActivity.class);
                intent.putExtra("From", 0);
                activity.startActivity(intent);
            }

        });

        return view;
    }

    /**
     * Immutable pair of display text and drawable resource id for one menu row.
     */
    private static class DrawerItem {
        private final String menu;
        private final int icon;

        DrawerItem(String menu, int icon) {
            this.menu = menu;
            this.icon = icon;
        }

        String getMenu() {
            return menu;
        }

        int getIcon() {
            return icon;
        }
    }

    /**
     * Plain field holder filled on each getView call; it is not stored on the view as a tag.
     */
    static class Holder {
        TextView tv_title;
        ImageView im_icon, iv_premuim;
        TextView tv_sub_subtitle;
        TextView tv_sub_title;
        LinearLayout main_view;
        TextView tv_percent;
        ProgressBar pbProcessing;
        TextView tv_get;
    }
}
