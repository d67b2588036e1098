/*
 * Builds a dashboard of action cards that open other screens. It picks which rows of cards to show
 * from the stored user role and shows a shared progress percentage. onCreateView looks up every
 * card and sets row visibility for role "9", role "4" or any other role. It also wires the click
 * handlers. Several role-specific cards forward their clicks to the main cards, so both share one
 * behavior. Progress comes from the static SharedPreferencesManager.progressBarCount. It is read
 * when the view is created and again each time updateUi is called.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.DesktopActivity;
import com.cyrovia.cyrovia.NewsPaper.LoanActivity;
import com.cyrovia.cyrovia.NewsPaper.NewProfile;
import com.cyrovia.cyrovia.NewsPaper.ProfileActivity;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.AddShopCustomerActivity;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class ActionView extends BaseFragment {
    /**
     * These two views are kept in fields so updateUi can reach them after onCreateView. They stay
     * null until the view has been created.
     */
    private TextView tv_textProgress;
    private ProgressBar pbProcessing;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this fragment is created and its child fragment manager holds back stack entries,
        // one entry is popped.
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
            getChildFragmentManager().popBackStack();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.action_view, container, false);
        CardView add_customer_card = view.findViewById(R.id.card_add_customer);
        CardView add_plan_card = view.findViewById(R.id.card_add_plan);
        CardView add_bank_card = view.findViewById(R.id.card_add_bank);
        CardView profile_details_card = view.findViewById(R.id.card_profile_details);
        CardView share_catalog_card = view.findViewById(R.id.card_share_catelog);
        CardView add_expense_card = view.findViewById(R.id.card_add_expense);
        CardView refer_card = view.findViewById(R.id.card_refer);
        CardView desktop = view.findViewById(R.id.card_desktop);
        CardView loan = view.findViewById(R.id.card_loan);
        ImageView imageView = view.findViewById(R.id.new9);

        CardView add_customer_card_a = view.findViewById(R.id.card_add_customer_a);
        CardView share_catalog_card_a = view.findViewById(R.id.card_share_catelog_a);
        CardView add_expense_card_a = view.findViewById(R.id.card_add_expense_a);
        CardView refer_card_a = view.findViewById(R.id.card_refera);

        //Shop card
        CardView add_expense_card_shop = view.findViewById(R.id.card_add_expense_shop);
        CardView refer_card_shop = view.findViewById(R.id.card_refer_shop);
        CardView add_customer_card_shop = view.findViewById(R.id.card_add_customer_shop);
        CardView profile_details_card_shop = view.findViewById(R.id.card_profile_details_shop);
        CardView add_bank_card_shop = view.findViewById(R.id.card_add_bank_shop);
        CardView share_catalog_card_shop = view.findViewById(R.id.card_share_catelog_shop);


        LinearLayout ll_first=view.findViewById(R.id.ll_first);
        LinearLayout ll_second=view.findViewById(R.id.ll_second);
        LinearLayout ll_third=view.findViewById(R.id.ll_third);
        LinearLayout ll_fourth=view.findViewById(R.id.ll_fourth);
        LinearLayout ll_fifth=view.findViewById(R.id.ll_fifth);
        LinearLayout ll_shop =view.findViewById(R.id.ll_shop);
        LinearLayout ll_shop2 =view.findViewById(R.id.ll_shop2);
        pbProcessing=view.findViewById(R.id.pbProcessing);
        // The shop progress bar and its label stay local, so updateUi never touches them.
        ProgressBar pbProcessing_shop=view.findViewById(R.id.pbProcessing_shop);
        tv_textProgress=view.findViewById(R.id.tv_textProgress);
        TextView tv_textProgress_sp=view.findViewById(R.id.tv_textProgress_shop);

        // Both bars get the same tint so the shop layout matches the main one.
        pbProcessing.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#072534")));
        pbProcessing_shop.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#072534")));

        // For example, with progressBarCount at 40 both bars are set to 40 and both labels read
        // "40%". At 0 or below, the bars and labels are removed from the layout with GONE.
        if(SharedPreferencesManager.progressBarCount>0){
            pbProcessing.setProgress(SharedPreferencesManager.progressBarCount);
            String progressText = SharedPreferencesManager.progressBarCount + "%";
            tv_textProgress.setText(progressText);
            pbProcessing.setVisibility(View.VISIBLE);
            tv_textProgress.setVisibility(View.VISIBLE);
            pbProcessing_shop.setProgress(SharedPreferencesManager.progressBarCount);
            tv_textProgress_sp.setText(progressText);
            pbProcessing_shop.setVisibility(View.VISIBLE);
            tv_textProgress_sp.setVisibility(View.VISIBLE);
        }else {
            pbProcessing.setVisibility(View.GONE);
            tv_textProgress.setVisibility(View.GONE);
            pbProcessing_shop.setVisibility(View.GONE);
            tv_textProgress_sp.setVisibility(View.GONE);

        }

        // When the shared boolean "loan" is true the image is hidden, otherwise it is shown.
        if (SharedPreferencesManager.getSharedBoolean(getActivity(),"loan")){
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
        }

        // Role "9" shows only the third and fifth rows. In the third row, the alternate
        // add-customer card depends on the add-customer permission. It uses INVISIBLE rather than
        // GONE, so the card keeps its space in the row when hidden.
        if(SharedPreferencesManager.getRole().equalsIgnoreCase("9")){
            if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER)) {
                add_customer_card_a.setVisibility(View.VISIBLE);
            } else {
                add_customer_card_a.setVisibility(View.INVISIBLE);
            }
            ll_first.setVisibility(View.GONE);
            ll_second.setVisibility(View.GONE);
            ll_third.setVisibility(View.VISIBLE);
            ll_fifth.setVisibility(View.VISIBLE);
            ll_fourth.setVisibility(View.GONE);
            ll_shop.setVisibility(View.GONE);
            ll_shop2.setVisibility(View.GONE);
        }else{
            // Any role other than "9" starts with the first, second and fourth rows shown. The
            // check below may still override this.
            ll_first.setVisibility(View.VISIBLE);
            ll_second.setVisibility(View.VISIBLE);
            ll_third.setVisibility(View.GONE);
            ll_fifth.setVisibility(View.GONE);
            ll_fourth.setVisibility(View.VISIBLE); 
            ll_shop.setVisibility(View.GONE);
            ll_shop2.setVisibility(View.GONE);
        }
        // This check runs after the first if/else and overrides it. For role "4", the else above
        // first shows the first, second and fourth rows, and this block then hides them and shows
        // the two shop rows. The third and fifth rows stay GONE. For role "9", this else only
        // hides the shop rows again, so the third and fifth rows remain.
        if(SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
            ll_fourth.setVisibility(View.GONE);
            ll_shop.setVisibility(View.VISIBLE);
            ll_shop2.setVisibility(View.VISIBLE);
            ll_first.setVisibility(View.GONE);
            ll_second.setVisibility(View.GONE);
            ll_fourth.setVisibility(View.GONE);
        }else{
            ll_shop.setVisibility(View.GONE);
            ll_shop2.setVisibility(View.GONE);
        }


        loan.setOnClickListener(v -> startActivity(new Intent(getActivity(), LoanActivity.class)));

        // The shop cards forward their clicks with performClick, so the main card's listener runs
        // when clicked even if its own row is hidden. Those listeners are set further down, which
        // is fine because performClick runs only when the click happens.
        refer_card_shop.setOnClickListener(v ->refer_card.performClick());
        add_expense_card_shop.setOnClickListener(v ->add_expense_card.performClick());
        // Unlike the other add-customer cards, the shop one opens its screen directly, with no
        // customer-limit check.
        add_customer_card_shop.setOnClickListener(v ->  startActivity(new Intent(getActivity(), AddShopCustomerActivity.class)));
        profile_details_card_shop.setOnClickListener(v -> profile_details_card.performClick());
        add_bank_card_shop.setOnClickListener(v -> add_bank_card.performClick());
       share_catalog_card_shop.setOnClickListener(v -> share_catalog_card.performClick());



        // A stored limit of 0 means no limit was saved, and the default from Utility is used
        // instead. For example, with a stored limit of 50 and 49 customers the add screen opens.
        // With 50 customers, 50 < 50 is false, so the premium-feature prompt is shown.
        add_customer_card.setOnClickListener(v -> {
            // check customer limit then allow to add customer..
            int customerLimit = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
            if(Utility.getCustomerCount() < (customerLimit==0?   Utility.getDefaultCustomerLimit(getActivity()) : customerLimit)) {
                startActivity(new Intent(getActivity(), AddCustomerNewActivity.class));
            }else {
                Utility.showPremiumFeature(getActivity(),true);
            }
        });
        desktop.setOnClickListener(v->startActivity(new Intent(getActivity(), DesktopActivity.class)));
        refer_card.setOnClickListener(v->startActivity(new Intent(getActivity(), ReferralActivity.class)));
        refer_card_a.setOnClickListener(v->startActivity(new Intent(getActivity(), ReferralActivity.class)));
        // The alternate add-customer card repeats the same limit check as the main one.
        add_customer_card_a.setOnClickListener(v -> {
            // check customer limit then allow to add customer..
            int customerLimit = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
            if(Utility.getCustomerCount() < (customerLimit==0?   Utility.getDefaultCustomerLimit(getActivity()) : customerLimit)) {
                startActivity(new Intent(getActivity(), AddCustomerNewActivity.class));
            }else {
                Utility.showPremiumFeature(getActivity(),true);
            }
        });

        add_plan_card.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AddProductNewActivity.class));
        });
        add_bank_card.setOnClickListener(v -> {
            // The "details" extra set to 1 is passed to the credentials screen for this card.
            Intent intent = new Intent(getActivity(), CredentialsActivity.class);
            intent.putExtra("details", 1);
            startActivity(intent);
        });
        profile_details_card.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // Tells the profile screen it was opened to change general details.
            intent.putExtra("called_from", NewProfile.CalledFor.CHANGE_GENERAL_DETAIL);
            startActivity(intent);
        });
        share_catalog_card.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), PamphletActivity.class));
            });
        add_expense_card.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ExpenseActivity.class));
        });

        share_catalog_card_a.setOnClickListener(v->startActivity(new Intent(getActivity(), PamphletActivity.class)));
        add_expense_card_a.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ExpenseActivity.class));
        });


        return view;
    }


    /**
     * Refreshes only the main progress bar and its label from progressBarCount. The null checks
     * cover calls made before onCreateView has run. Unlike onCreateView, it shows both views even
     * when the count is 0. For example, a count of 75 sets the bar to 75 and the label to "75%".
     */
    public void updateUi() {
        if (pbProcessing != null) {
            pbProcessing.setProgress(SharedPreferencesManager.progressBarCount);
            pbProcessing.setVisibility(View.VISIBLE);
        }

        if (tv_textProgress != null) {
            String progressText = SharedPreferencesManager.progressBarCount + "%";
            tv_textProgress.setText(progressText);
            tv_textProgress.setVisibility(View.VISIBLE);
        }
    } 
}
