/*
 * Shows a settings screen with an up arrow in the toolbar and a ListView menu built in setUp. A
 * tap passes the row position to ItemClick, which reads that row's title and compares it, ignoring
 * case, against string resources in turn. The first match opens another activity, a web-page
 * screen given a URL extra, a store or social page, or the logout choice dialog. The titles and
 * the strings they are compared with both come from getString on this activity, so both are read
 * through the context set up in attachBaseContext.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrovia.cyrovia.Adapter.ProfileMenuAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.NewsPaper.ExportContacts;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionsActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.sister_company.CompanyListActivity;

public class OtherSettingActivity extends AppCompatActivity {

    /**
     * Holds the menu rows; ItemClick reads the tapped row back from it by position.
     */
    private ProfileMenuAdapter drawerListAdapter;
    private ListView rv_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);
        rv_action = findViewById(R.id.rv_action);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Guarded because getSupportActionBar can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.otherSettings);
        }
        // Runs after setContentView, since setUp needs rv_action from the inflated layout.
        setUp();
    }


    private void setUp() {

        // The menu holds only these ten titles. ItemClick chooses the action by the title text,
        // not by position, so reordering is harmless. A new entry needs a branch comparing against
        // the same string resource.
        drawerListAdapter = new ProfileMenuAdapter(this);
        drawerListAdapter.addMenu(getString(R.string.aboutUs), R.mipmap.about_us, 0);
        drawerListAdapter.addMenu(getString(R.string.manage_app_lock), R.mipmap.app_manage_lock, 0);
        drawerListAdapter.addMenu(getString(R.string.export_contact), R.mipmap.saveincontact, 0);
        drawerListAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.privacy_plicy, 0);
        drawerListAdapter.addMenu(getString(R.string.termsandConditions), R.mipmap.termandcondition, 0);
        drawerListAdapter.addMenu(getString(R.string.refundMsg), R.mipmap.refund, 0);
        drawerListAdapter.addMenu(getString(R.string.ContactUs), R.mipmap.contactus, 0);
        drawerListAdapter.addMenu(getString(R.string.online_trans), R.mipmap.bill_report, 0);
        drawerListAdapter.addMenu(getString(R.string.nominee_details), R.mipmap.profile, 0);
        drawerListAdapter.addMenu(getString(R.string.how_to_use), R.mipmap.report_icon, 0);

        rv_action.setAdapter(drawerListAdapter);
        // Only the position is forwarded; ItemClick looks the row up in the adapter.
        rv_action.setOnItemClickListener((parent, view, position, id) -> {
            ItemClick(position);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity, first playing a shared-element return transition when one was set
        // up.
        supportFinishAfterTransition();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by LocaleHelper.onAttach is attached in place of the original, so
        // every getString in this activity reads from it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void ItemClick(int position) {

        // A null row means no action is taken.
        ProfileMenuAdapter.DrawerItem item = drawerListAdapter.getItem(position);
        if (item != null) {
            String title = item.getMenu();
            // Branches are tried from top to bottom and the first title that matches wins; a title
            // matching none does nothing.
            if (getString(R.string.online_trans).equalsIgnoreCase(title)) {

                Intent withdrawIntent = new Intent(OtherSettingActivity.this, TransactionsActivity.class);
                startActivity(withdrawIntent);

            }
            else if (getString(R.string.referal_label).equalsIgnoreCase(title)) {
                Intent referralActivity = new Intent(OtherSettingActivity.this, ReferralActivity.class);
                startActivity(referralActivity);
            } else if (getString(R.string.choose_language).equalsIgnoreCase(title)) {

                Utility.chooseLanguage(OtherSettingActivity.this, null, null, null, null, null);
            } else if (getString(R.string.export_contact).equalsIgnoreCase(title)) {
                startActivity(new Intent(OtherSettingActivity.this, ExportContacts.class));
            } else if (getString(R.string.how_to_use).equalsIgnoreCase(title)) {

                Intent youTube = new Intent(OtherSettingActivity.this, YouTubePlayActivity.class);
                startActivity(youTube);

            } else if (getString(R.string.nominee_details).equalsIgnoreCase(title)) {

                Intent nominee = new Intent(OtherSettingActivity.this, NomineeActivity.class);
                startActivity(nominee);
            } else if (getString(R.string.rate_us_in_google_play).equalsIgnoreCase(title)) {

                // Tries the store app's market link for this package first; if no activity handles
                // it, the same page opens through the web address. CLEAR_TOP is set on the first
                // intent only.
                Uri uri = Uri.parse("market://details?id=" + OtherSettingActivity.this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + OtherSettingActivity.this.getPackageName())));
                }
            } else if (getString(R.string.like_us_on_facebook).equalsIgnoreCase(title)) {
                try {
                    // getPackageInfo throws when the named package is not installed, and the catch
                    // below only logs that, so the browser branch runs only when the package
                    // exists but no activity resolves the page link.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")); //Trys to make intent with FB's URI
                    if (intent.resolveActivity(getPackageManager()) != null) {//Checks if FB is installed
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"))); //opens the page in a browser
                    }

                } catch (Exception e) {
                    Log.d("Exception",e.toString());
                }

            } else if (getString(R.string.privacy_policy).equalsIgnoreCase(title)) {
                Intent pp = new Intent(OtherSettingActivity.this, TermsAndConditionActivity.class);
                // The privacy page URL comes from a string resource; the three pages below pass
                // fixed addresses under the same extra key.
                pp.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                startActivity(pp);
            } else if (getString(R.string.aboutUs).equalsIgnoreCase(title)) {

                Intent about_us = new Intent(OtherSettingActivity.this, TermsAndConditionActivity.class);
                about_us.putExtra(Utility.SEND_TnC_URL, "https://www.company.example/home/");
                startActivity(about_us);
            } else if (getString(R.string.termsandConditions).equalsIgnoreCase(title)) {

                Intent tAc = new Intent(OtherSettingActivity.this, TermsAndConditionActivity.class);
                tAc.putExtra(Utility.SEND_TnC_URL, "https://www.company.example/home/terms-and-conditions/");
                startActivity(tAc);
            } else if (getString(R.string.refundMsg).equalsIgnoreCase(title)) {

                Intent refundMsg = new Intent(OtherSettingActivity.this, TermsAndConditionActivity.class);
                refundMsg.putExtra(Utility.SEND_TnC_URL, "https://www.company.example/home/refunds-cancellations/");
                startActivity(refundMsg);
            } else if (getString(R.string.ContactUs).equalsIgnoreCase(title)) {

                Intent cAc = new Intent(OtherSettingActivity.this, TermsAndConditionActivity.class);
                // Contact opens the same screen with a boolean "contact" extra instead of a URL.
                cAc.putExtra("contact", true);
                startActivity(cAc);
            } else if (getString(R.string.logout).equalsIgnoreCase(title)) {
                // An analytics event named "Logout", with "Logout_Button_Pressed" set to "yes", is
                // logged before the choice dialog appears, so the tap is recorded even if the user
                // then cancels.
                Bundle params = new Bundle();
                params.putString("Logout_Button_Pressed", "yes");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("Logout", params);
                showDialogLogoutOption(this);
            } else if (getString(R.string.agent_list).equalsIgnoreCase(title)) {

                Intent agent = new Intent(this, AgentListActivity.class);
                startActivity(agent);
            } else if (getString(R.string.label_complaint).equalsIgnoreCase(title)) {
                Intent customerqueries = new Intent(this, CustomerQueriesActivity.class);
                startActivity(customerqueries);
            } else if (getString(R.string.changePassword).equalsIgnoreCase(title)) {
                Intent intent_forgot = new Intent(this, Forgot_Password.class);
                startActivity(intent_forgot);
            } else if (getString(R.string.label_another_company).equalsIgnoreCase(title)) {
                startActivity(new Intent(this, CompanyListActivity.class));
            } else if (getString(R.string.manage_app_lock).equalsIgnoreCase(title)) {
                startActivity(new Intent(OtherSettingActivity.this, AppLockActivity.class));
            }
        }
    }

    private void showDialogLogoutOption(Context context) {

        // Offers the two logout scopes as a single-choice list with the first row preselected.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");
        // A one-element array, because the lambdas can capture only effectively final locals yet
        // must update the chosen index.
        final int[] checkedItem = {0};

        final String[] listArray = {getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)};

        // Each tap on a row stores its index, and the OK handler reads it later.
        builder.setSingleChoiceItems(listArray, checkedItem[0], (dialog, which) -> checkedItem[0] = which);

        // add OK and Cancel buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            // Index 0 passes mode 0 to Utility.showTokenExpirynDialog and any other index passes
            // 1. Example: choosing the second row, index 1, passes 1.
            if (checkedItem[0] == 0) {
                Utility.showTokenExpirynDialog(OtherSettingActivity.this, OtherSettingActivity.this, 0);
            } else {
                Utility.showTokenExpirynDialog(OtherSettingActivity.this, OtherSettingActivity.this, 1);
            }
        });
        // A null listener makes Cancel just close the dialog, with no logout.
        builder.setNegativeButton("Cancel", null);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
