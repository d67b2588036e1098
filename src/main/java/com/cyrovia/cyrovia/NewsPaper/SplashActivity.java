package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Launcher. A signed-in account (auth_token and a known role stored) goes to its role's dashboard,
 * which gets the notification extras this screen was opened with. Otherwise the first run opens
 * the language choice ("first_time_language_choose" not yet "set") and later runs open the login.
 */
public class SplashActivity extends AppCompatActivity {

    /** The screens the app's own messages name for OPEN_EVERYTHING (MyClickListenerInAppMessage). */
    private static final List<String> TARGETS = Arrays.asList(ReferralActivity.class.getName(),
            BuyPremiumActivity.class.getName(), DesktopActivity.class.getName(), LoanActivity.class.getName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_AUTH_TOKEN).isEmpty();
        Bundle extras = getDashboardExtras();
        if (loggedIn && openDashboard(this, extras)) {
            openTarget(extras);
            return;
        }
        Intent intent;
        if ("set".equals(SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.FIRST_TIME_LANGUAGE_POPUP))) {
            intent = new Intent(this, LogInActivity.class);
        } else {
            intent = new Intent(this, LanguageActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens the dashboard of the stored role (role_name, or parent_role for a sub-login "12") as the
     * only screen of a new task, with the given extras (may be null), and finishes the activity.
     * Returns false, and does nothing, when no role with a dashboard is stored.
     */
    public static boolean openDashboard(Activity activity, Bundle extras) {
        Class<?> dashboard;
        switch (SharedPreferencesManager.getRole()) {
            case "3":
                dashboard = HomePageActivity.class;
                break;
            case "4":
                dashboard = ShopDahsboardActivity.class;
                break;
            case "5":
            case "11":
            case "13":
            case "14":
            case "15":
                dashboard = CableDashboardActivity.class;
                break;
            case "6":
            case "7":
            case "8":
            case "16":
                dashboard = WaterDashboardActivity.class;
                break;
            case "9":
                dashboard = CADahsboardActivity.class;
                break;
            default:
                return false;
        }
        Intent intent = new Intent(activity, dashboard);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    /**
     * The extras as sent ("flag", "sync", "title", "type", "id", ...), plus the "OPEN_FRESH_CHAT"
     * value the dashboards read: the push's "click" (OPEN_FRESH_CHAT or OPEN_GENERAL_PROFILE), or
     * OPEN_FRESH_CHAT_POLICY with "chat_policy" for the in-app message's click_action.
     */
    private Bundle getDashboardExtras() {
        Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        String click = extras.getString("click");
        if ("OPEN_FRESH_CHAT_POLICY".equalsIgnoreCase(extras.getString("click_action"))) {
            extras.putString("OPEN_FRESH_CHAT", "OPEN_FRESH_CHAT_POLICY");
            extras.putString("chat_policy", "chat_policy");
        } else if ("OPEN_FRESH_CHAT".equalsIgnoreCase(click) || "OPEN_GENERAL_PROFILE".equalsIgnoreCase(click)) {
            extras.putString("OPEN_FRESH_CHAT", click);
        }
        return extras;
    }

    /**
     * For click OPEN_EVERYTHING, opens the screen named by "action" (push) or "click_action" (in-app
     * message), a class name in this app, over the dashboard. Only the screens in TARGETS open; any
     * other name is ignored.
     */
    private void openTarget(Bundle extras) {
        if (!"OPEN_EVERYTHING".equalsIgnoreCase(extras.getString("click"))) {
            return;
        }
        String target = extras.getString("action", extras.getString("click_action"));
        if (target == null || !TARGETS.contains(target)) {
            return;
        }
        try {
            startActivity(new Intent().setClassName(this, target));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
