/*
 * Shows a premium purchase screen: a carousel of plan cards, with a details panel below it that is
 * rewritten each time the centred card changes. onCreate binds the views, labels and wires five
 * add-on buttons from the stored "plan_end_date" preference, and starts two background requests
 * that fill the agent and company rows. onResume clears both lists and calls getUserPlan, which
 * splits the fetched plans into carousel cards (mList) and "addon_plan" entries (mAddOnList), then
 * installs the adapter and the item-changed listener. That listener and the add-on buttons both
 * read the lists, which stay empty until the plan response arrives. An empty plan_end_date
 * switches every branch here into its no-plan path.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.PlanAdapter;
import com.cyrovia.cyrovia.ManageAgent.AddAgentActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AllPlan;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sister_company.CompanyList;
import com.cyrovia.cyrovia.util.DiscreteScrollView;
import com.cyrovia.cyrovia.util.Pivot;
import com.cyrovia.cyrovia.util.ScaleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyPremiumActivity extends AppCompatActivity {

    /**
     * Carousel of plan cards; its adapter, transformer and item-changed listener are only
     * installed once the plan response is handled in getUserPlan.
     */
    private DiscreteScrollView rvPlan;
    private PlanAdapter planAdapter;
    /**
     * Cards shown in the carousel, indexed by adapter position. Once a response is processed, the
     * last entry is the synthetic "Sales_last_row" card.
     */
    private List<AllPlan.InnerPlan> mList;
    /**
     * Plans whose type is "addon_plan", in response order; add_buy_1 to add_buy_5 use indices 0 to
     * 4, and the add-on panel is filled only when it holds exactly five.
     */
    private List<AllPlan.InnerPlan> mAddOnList;
    /**
     * Intent extra "From"; a value of 1 makes the first card change after loading jump to the last
     * card, and it is then reset to 0 so the jump happens once.
     */
    private int from = 0;
    private TextView titile, price , pricevalue;
    /**
     * rl_show holds the add-on rows and rl_all the feature rows; the item listener shows exactly
     * one of them and always shows rl_down.
     */
    private RelativeLayout rl_down, rl_show , rl_all;
    private TextView  heading1,heading2, heading3, heading4, heading5,addheading1 , addheading2 ,addheading3 , addheading4 , addheading5
            , heading1Price , heading2Price, heading3Price, heading4Price, heading5Price;
    /**
     * Its click listener is replaced on every card change, so a tap always acts on the card
     * centred at that moment.
     */
    private Button buy;

    private ImageView img1,img2,img3,img4, img5;

    /**
     * Filled from getAgentsUsed in the agent-count response and shown in heading3.
     */
    private int agent_allowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium_new);
        rvPlan = findViewById(R.id.rv_plan);
        Toolbar toolbar_transparent = findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar_transparent);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.premuim);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Defaults to 0 when the starting intent has no "From" extra.
        from = getIntent().getIntExtra("From", 0);
        titile = toolbar_transparent.findViewById(R.id.titile);
        rl_down = findViewById(R.id.rl_down);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img4 = findViewById(R.id.img4);
        img3 = findViewById(R.id.img3);
        img5 = findViewById(R.id.img5);

        rl_all = findViewById(R.id.rl_all);
        rl_show = findViewById(R.id.rl_show);
        price = findViewById(R.id.price);
        pricevalue = findViewById(R.id.pricevalue);
        buy = findViewById(R.id.buy);
        heading1 = findViewById(R.id.heading1);
        heading2 = findViewById(R.id.heading2);
        heading3 = findViewById(R.id.heading3);
        heading4 = findViewById(R.id.heading4);
        heading5 = findViewById(R.id.heading5);
        addheading1 = findViewById(R.id.addheading1);
        addheading2 = findViewById(R.id.addheading2);
        addheading3 = findViewById(R.id.addheading3);
        addheading4 = findViewById(R.id.addheading4);
        addheading5 = findViewById(R.id.addheading5);
        heading1Price= findViewById(R.id.heading1Price);
        heading2Price= findViewById(R.id.heading2Price);
        heading3Price= findViewById(R.id.heading3Price);
        heading4Price= findViewById(R.id.heading4Price);
        heading5Price= findViewById(R.id.heading5Price);

        Button add_buy_1 = findViewById(R.id.add_buy_1);
        Button add_buy_2 = findViewById(R.id.add_buy_2);
        Button add_buy_3 = findViewById(R.id.add_buy_3);
        Button add_buy_4 = findViewById(R.id.add_buy_4);
        Button add_buy_5 = findViewById(R.id.add_buy_5);

        // Button labels are chosen once here, but each click listener rereads the preference at
        // click time, so a later change to the stored end date affects clicks without relabelling.
        String plan_end_date = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
        if (plan_end_date.isEmpty()) {
            add_buy_1.setText(getString(R.string.buy));
            add_buy_2.setText(getString(R.string.getPremium));
            add_buy_3.setText(getString(R.string.getPremium));
            add_buy_4.setText(getString(R.string.getPremium));

            // Only add_buy_5's label depends on the SMS wallet flag; when the flag is non-zero,
            // the label keeps its layout text. The same check runs in both branches.
            int bixsmswallet = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.KEY_SMS_WALLET_AUTH_ACTIVE);
            if ( bixsmswallet == 0) {
                add_buy_5.setText(getString(R.string.contactSales));
            }
        } else {
            int bixsmswallet = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.KEY_SMS_WALLET_AUTH_ACTIVE);
            if (bixsmswallet == 0) {
                add_buy_5.setText(getString(R.string.contactSales));
            }
        }
        // With no stored end date, the button shows the premium feature prompt; otherwise it opens
        // the link of the add-on at index 0 with ACTION_VIEW. If the list is still empty, or no
        // activity can handle the intent, the exception is caught and only logged.
        add_buy_1.setOnClickListener(view -> {
            try {
                String plan_end_date1 = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                if (plan_end_date1.isEmpty()) {
                    Utility.showPremiumFeature(BuyPremiumActivity.this, false);
                } else {
                  Uri u1 = Uri.parse(mAddOnList.get(0).getLink());
                Intent i1 = new Intent(Intent.ACTION_VIEW, u1);
                startActivity(i1);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });

        // Same flow as add_buy_1, using the add-on at index 1; the next two buttons use indices 2
        // and 3.
        add_buy_2.setOnClickListener(view -> {
            try {
                String plan_end_date1 = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                if (plan_end_date1.isEmpty()) {
                    Utility.showPremiumFeature(BuyPremiumActivity.this, false);
                } else {
                     Uri u2 = Uri.parse(mAddOnList.get(1).getLink());
                Intent i2 = new Intent(Intent.ACTION_VIEW, u2);
                startActivity(i2);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
        add_buy_3.setOnClickListener(view -> {
            try {
                String plan_end_date1 = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                if (plan_end_date1.isEmpty()) {
                    Utility.showPremiumFeature(BuyPremiumActivity.this, false);
                } else {
                    Uri u3 = Uri.parse(mAddOnList.get(2).getLink());
                Intent i3 = new Intent(Intent.ACTION_VIEW, u3);
                startActivity(i3);

                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
        add_buy_4.setOnClickListener(view -> {
            try {
                String plan_end_date1 = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                if (plan_end_date1.isEmpty()) {
                    Utility.showPremiumFeature(BuyPremiumActivity.this, false);
                } else {
                    Uri u4 = Uri.parse(mAddOnList.get(3).getLink());
                Intent i4 = new Intent(Intent.ACTION_VIEW, u4);
                startActivity(i4);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
        // Differs from the other four: with an end date and the wallet flag at 0, it calls
        // Utility.openWhatsappBixAppNo instead of opening a link. This matches the contactSales
        // label set above for that case.
        add_buy_5.setOnClickListener(view -> {
            try {
                String plan_end_date1 = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                if (plan_end_date1.isEmpty()) {
                    Utility.showPremiumFeature(BuyPremiumActivity.this, false);
                } else {
                    int bixsmswallet = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.KEY_SMS_WALLET_AUTH_ACTIVE);
                    if ( bixsmswallet == 0) {
                        Utility.openWhatsappBixAppNo(BuyPremiumActivity.this);
                    } else {
                        Uri u5 = Uri.parse(mAddOnList.get(4).getLink());
                    Intent i5 = new Intent(Intent.ACTION_VIEW, u5);
                    startActivity(i5);
                    }

                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });

        // Runs in the background alongside the plan fetch. A reply counts only when it is
        // successful, has a body and carries status code 1; failures are ignored, so heading3
        // keeps whatever text it had.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<AddAgentActivity.GetAgentCountAndPaymentResponse> getAgentCountResponseCall = userListInterface.getAgentCount();
        getAgentCountResponseCall.enqueue(new Callback<AddAgentActivity.GetAgentCountAndPaymentResponse>() {
            @Override
            public void onResponse(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Response<AddAgentActivity.GetAgentCountAndPaymentResponse> response) {
                if (response.isSuccessful() && response.body() != null &&
                        response.body().getStatusCode().intValue() == 1) {
                    // heading3 is also written by the feature branch of the item listener, so
                    // whichever of the two runs last decides the text shown.
                    agent_allowed = response.body().getData().getAgentsUsed();
                    heading3.setText("Agent Allowed: "+agent_allowed);
                    img3 .setBackgroundResource(R.mipmap.img_3);
                }
            }

            @Override
            public void onFailure(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Throwable t) {

            }
        });



        // Same service type as the agent call, with the same media-type argument; the plan fetch
        // below passes a different one.
        UserListInterface getCompanyListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        Call<CompanyList> call1 = getCompanyListInterface.getCompanysList();

        call1.enqueue(new Callback<CompanyList>() {
            @Override
            public void onResponse(Call<CompanyList> call, Response<CompanyList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // heading4 and img4 are likewise overwritten by the feature branch when a
                        // plan card is centred.
                        heading4.setText("Company Allowed: "+response.body().getCompanys().getCompanysUsed());
                        img4 .setBackgroundResource(R.mipmap.img_11);

                    }
                }
            }

            @Override
            public void onFailure(Call<CompanyList> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fresh lists on each resume mean a refetch never appends to the previous entries; a new
        // adapter is built from them in the response.
        mList = new ArrayList<>();
        mAddOnList = new ArrayList<>();
        getUserPlan();
    }

    private void getUserPlan() {
        GetRequest getRequest = new GetRequest(0);
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<AllPlan> allPlanCall = userListInterface.FetchAllPlans(getRequest);
        allPlanCall.enqueue(new Callback<AllPlan>() {
            @Override
            public void onResponse(Call<AllPlan> call, Response<AllPlan> response) {
                if (response.isSuccessful() && response.body() != null) {

                    try {


                        // Read at response time, so the split below reflects the preference as it
                        // is when the reply arrives.
                        String plan_end_date = SharedPreferencesManager.getSharedString(BuyPremiumActivity.this, "plan_end_date");
                        List<AllPlan.InnerPlan> data = response.body().getData();
                        for (int i = 0; i < data.size(); i++) {

                            AllPlan.InnerPlan innerPlan = data.get(i);
                            // The flag uses the index in the full response, add-ons included. For
                            // data [addon, basic, pro], the add-on gets true and basic gets false,
                            // so no carousel card may start selected. The listener resets the
                            // flags on the first card change.
                            innerPlan.setSelected(i == 0);
                            // Add-ons always go to mAddOnList; other plans join the carousel only
                            // when there is no end date, so with an end date mList receives none
                            // of them.
                            if (innerPlan.getType() != null && !innerPlan.getType().isEmpty() && innerPlan.getType().equals("addon_plan")) {
                                mAddOnList.add(innerPlan);
                            } else if (plan_end_date.isEmpty()) {
                                mList.add(innerPlan);
                            }
                        }

                        // With an end date, mList ends up as [currentPlan, Sales_last_row].
                        // Without one, it is, for example, [basic, pro, Sales_last_row].
                        if (!plan_end_date.isEmpty()) {
                            AllPlan.InnerPlan currentPlan = new AllPlan.InnerPlan();
                            currentPlan.setName("currentPlan");
                            mList.add(currentPlan);
                        }

                        // The synthetic cards set only a name; "currentPlan" and "Sales_last_row"
                        // are the exact strings the listener compares against to choose its
                        // branch.
                        AllPlan.InnerPlan moreCustomer = new AllPlan.InnerPlan();
                        moreCustomer.setName("Sales_last_row");
                        mList.add(moreCustomer);
                        planAdapter = new PlanAdapter(BuyPremiumActivity.this, mList);
                        rvPlan.setAdapter(planAdapter);

                        // The centred card is drawn at up to 1.05 times its size and the others
                        // down to 0.8, scaled about the bottom-centre pivot.
                        rvPlan.setItemTransformer(new ScaleTransformer.Builder()
                                .setPivotX(Pivot.X.CENTER)
                                .setPivotY(Pivot.Y.BOTTOM)
                                .setMaxScale(1.05f)
                                .setMinScale(0.8f)
                                .build());
                        // Called whenever the centred card changes; adapterPosition indexes mList,
                        // which the carousel adapter was built from.
                        rvPlan.addOnItemChangedListener((viewHolder, adapterPosition) -> {
                            if (mList == null || mList.isEmpty()) {
                                return;
                            }
                            AllPlan.InnerPlan item = mList.get(adapterPosition);
                            {
                                // The new listener captures item for this position, replacing the
                                // one set for the previous card.
                                buy.setOnClickListener(view -> {
                                    // For priced cards, the current plan scrolls one card to the
                                    // right instead of opening a link. For example, current plan
                                    // at position 1 of [basic, current, Sales_last_row] scrolls to
                                    // position 2. When the price is exactly 0.0, only the
                                    // "Sales_last_row" card does anything.
                                    if(item.getPrice() != 0.0) {
                                    try {

                                        if (item.getIs_current() == 1) {
                                            scrollToPosition(adapterPosition + 1);
                                        } else {
                                            Uri u1 = Uri.parse(item.getLink());
                                            Intent i1 = new Intent(Intent.ACTION_VIEW, u1);
                                            startActivity(i1);
                                        }
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }}else  {
                                        if (item.getName().equals("Sales_last_row") ) {
                                            Utility.openWhatsappBixAppNo(BuyPremiumActivity.this);
                                        } else {
                                            return;
                                        }
                                    }
                                });
                            }

                            // Clearing every flag and then setting one leaves only the centred
                            // card selected when the adapter is refreshed below.
                            for (int i = 0; i < mList.size(); i++) {
                                AllPlan.InnerPlan innerPlan = mList.get(i);
                                innerPlan.setSelected(false);
                            }
                            AllPlan.InnerPlan innerPlan = mList.get(adapterPosition);
                            innerPlan.setSelected(true);
                            if (innerPlan.getName().equals("Sales_last_row")) {
                                rl_show.setVisibility(View.VISIBLE);
                                rl_all.setVisibility(View.GONE);
                                rl_down.setVisibility(View.VISIBLE);

                                // With any count other than five, the add-on rows keep their
                                // previous text.
                                if (mAddOnList.size() == 5) {

                                    addheading1.setText(mAddOnList.get(0).getName());
                                    addheading2.setText(mAddOnList.get(1).getName());
                                    addheading3.setText(mAddOnList.get(2).getName());
                                    addheading4.setText(mAddOnList.get(3).getName());
                                    addheading5.setText(mAddOnList.get(4).getName());

                                    String str8 = Utility.getCurrencySymbol() + " " + Utility.format_amount(mAddOnList.get(0).getPrice());
                                    String str9 = Utility.getCurrencySymbol() + " " + Utility.format_amount(mAddOnList.get(1).getPrice());
                                    String str10 = Utility.getCurrencySymbol() + " " + Utility.format_amount(mAddOnList.get(2).getPrice());
                                    String str11 = Utility.getCurrencySymbol() + " " + Utility.format_amount(mAddOnList.get(3).getPrice());
                                    String str12 = Utility.getCurrencySymbol() + " " + Utility.format_amount(mAddOnList.get(4).getPrice());

                                    heading1Price.setText(str8);
                                    heading2Price.setText(str9);
                                    heading3Price.setText(str10);
                                    heading4Price.setText(str11);
                                    heading5Price.setText(str12);

                                }

                                // titile and price get the same string here, and the buy button
                                // reads contactSales to match the 0.0-price branch of its
                                // listener.
                                titile.setText(getString(R.string.gotMoreCustomers));
                                price.setText(getString(R.string.gotMoreCustomers));
                                buy.setText(getString(R.string.contactSales));
                                pricevalue.setText(getString(R.string.toRequestMoreCustomers));

                            } else if (innerPlan.getName().equals("currentPlan")) {
                                // The current-plan card is described from stored preferences
                                // rather than from the response, since the synthetic card carries
                                // only a name.
                                int web_dashboard = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.WEB_DASHBOARD_YN);
                                int customer_limit = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.KEY_CUSTOMER_LIMIT);
                                int smsWalletUsed = SharedPreferencesManager.getSharedInt(BuyPremiumActivity.this, SharedPreferencesManager.KEY_SMS_WALLET_AUTH_ACTIVE);

                                // A flag of 0 shows the mobile-only text and image; any other
                                // value shows the mobile-and-desktop pair.
                                if (web_dashboard == 0){
                                    heading1.setText("Mobile only");
                                    img1. setBackgroundResource(R.mipmap.img_2);
                                }else {
                                    heading1.setText("Mobile and Desktop Use");
                                    img1. setBackgroundResource(R.mipmap.img_1);
                                }
                                // heading3 and heading4 are not set here, so they keep the agent
                                // and company counts or an earlier card's text.
                                heading2.setText("Customer Limit: "+customer_limit);
                                img2 .setBackgroundResource(R.mipmap.img_6);
                                if(smsWalletUsed == 0){
                                    heading5.setText("Sms Wallet InActive");

                                } else {
                                    heading5.setText("Sms Wallet Active");
                                }

                                rl_show.setVisibility(View.GONE);
                                rl_all.setVisibility(View.VISIBLE);
                                rl_down.setVisibility(View.VISIBLE);
                                titile.setText("Current Plan");
                                img5 .setBackgroundResource(R.mipmap.img_10);

                                price.setText(getString(R.string.gotMoreCustomers));
                                buy.setText(getString(R.string.contactSales));
                                pricevalue.setText(getString(R.string.toRequestMoreCustomers));
                            } else {
                                // Rows are overwritten only when there are exactly five features;
                                // otherwise they keep the text of the previously centred card.
                                List<String> features = innerPlan.getFeatures();
                                if (features != null && features.size() == 5) {

                                    heading1.setText(features.get(0));
                                    heading2.setText(features.get(1));
                                    heading3.setText(features.get(2));
                                    heading4.setText(features.get(3));
                                    heading5.setText(features.get(4));
                                }
                                titile.setText(innerPlan.getHeader());

                                // Only the first carousel position gets the img_2 image for row
                                // one; every other plan card gets img_1.
                                if(adapterPosition == 0){
                                    img1. setBackgroundResource(R.mipmap.img_2);
                                } else {
                                    img1. setBackgroundResource(R.mipmap.img_1);
                                }
                                // The header is compared case-insensitively, so "PRO" and "pro"
                                // also pick the first image set.
                                if (innerPlan.getHeader().equalsIgnoreCase("Pro")){
                                    img2 .setBackgroundResource(R.mipmap.img_7);
                                    img4 .setBackgroundResource(R.mipmap.img_8);
                                    img3 .setBackgroundResource(R.mipmap.img_3);
                                } else {
                                    img2 .setBackgroundResource(R.mipmap.img_3);
                                    img4 .setBackgroundResource(R.mipmap.img_5);
                                    img3 .setBackgroundResource(R.mipmap.img_4);
                                }

                                rl_show.setVisibility(View.GONE);
                                rl_all.setVisibility(View.VISIBLE);
                                rl_down.setVisibility(View.VISIBLE);
                                // Built from the actual price, while the buy listener tests
                                // getPrice. It reads as the currency symbol, a space, the
                                // formatted amount, then "/year".
                                String discount_price = Utility.getCurrencySymbol() + " " +  Utility.format_amount(innerPlan.getActual_price()) + "/year";
                                price.setText(discount_price);
                                pricevalue.setText(innerPlan.getDescription());
                                // Only the label changes; the buy listener separately checks
                                // getIs_current to scroll instead of opening the link.
                                if (innerPlan.getIs_current() == 1) {
                                    buy.setText(getString(R.string.currentPlan));
                                } else {
                                    buy.setText(getString(R.string.buyPremiumPlan));
                                }
                            }
                            // Runs 200 ms after each card change. With from equal to 1, it scrolls
                            // to the last card, the "Sales_last_row" card, then resets from so
                            // later changes only refresh the adapter. The no-argument Handler
                            // posts to the thread running this listener.
                            new Handler().postDelayed(() -> {
                                if (planAdapter != null) {
                                    if (from == 1) {
                                        from = 0;
                                        scrollToPosition(mList.size() - 1);
                                        // The scroll itself fires another item change, which
                                        // clears the flags and selects the last card again.
                                        mList.get(mList.size() - 1).setSelected(true);
                                    }
                                    planAdapter.notifyDataSetChanged();
                                }
                            }, 200);
                        });

                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                }
            }

            @Override
            public void onFailure(Call<AllPlan> call, Throwable t) {
                // Network and JSON parse failures are only logged; any other failure is passed
                // with its message to CheckConstraint.getbuilder.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    Log.d("Exception", "Exception");

                } else {
                    CheckConstraint.getbuilder(BuyPremiumActivity.this, t.getMessage());

                }
            }
        });
    }

    /**
     * Skips only a position equal to mList.size(), one past the last card. With three cards, 3 is
     * ignored and 2 scrolls; other values are passed to the carousel unchanged.
     */
    public void scrollToPosition(int position) {
        if (position != mList.size()) {
            rvPlan.smoothScrollToPosition(position);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
