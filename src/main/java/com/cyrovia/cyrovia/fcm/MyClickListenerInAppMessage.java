/*
 * Turns clicks on Firebase In-App Messaging actions into launches of SplashActivity, passing along
 * which screen was asked for. The action URL is compared case-insensitively against five fixed
 * URLs. A match builds a Bundle with a click_action string, and for four of the URLs also a click
 * marker and a numeric type, then starts SplashActivity with those extras. A null or unrecognised
 * URL does nothing.
 */
package com.cyrovia.cyrovia.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;

public class MyClickListenerInAppMessage implements FirebaseInAppMessagingClickListener {

    /**
     * Given to the constructor and used both to build the intents and to start them.
     */
    private final Context context;

    public MyClickListenerInAppMessage(Context context) {
        this.context = context;
    }

    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        // This can be null for an action without a URL, which is why each comparison checks for
        // null first.
        String actionUrl = action.getActionUrl();

        if (actionUrl!=null && actionUrl.equalsIgnoreCase("https://bix42.app.link/policychatForHelp")) {
            // This branch puts only click_action, holding a plain action name rather than an
            // activity class name, with no click or type extras.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, SplashActivity.class);
            String click_action = "OPEN_FRESH_CHAT_POLICY";
            bundle.putString("click_action", click_action);
            intent.putExtras(bundle);
            // With CLEAR_TOP and SINGLE_TOP, an existing SplashActivity in the task has the
            // activities above it finished and receives the intent through onNewIntent instead of
            // being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Each matched branch returns, so no later comparison runs after a launch.
            return;
        }

        if (actionUrl!=null && actionUrl.equalsIgnoreCase("https://bix42.app.link/refer")) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, SplashActivity.class);
            // From here on, click_action carries a fully qualified activity class name as a
            // string, and each branch passes its own type value, 1003 to 1006.
            String click_action = "com.cyrovia.cyrovia.NewsPaper.ReferralActivity";
            bundle.putString("click_action", click_action);
            bundle.putString("click", "OPEN_EVERYTHING");
            bundle.putInt("type", 1003);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        if (actionUrl!=null && actionUrl.equalsIgnoreCase("https://bix42.app.link/premium")) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, SplashActivity.class);
            String click_action = "com.cyrovia.cyrovia.NewUI.BuyPremiumActivity";
            bundle.putString("click_action", click_action);
            bundle.putString("click", "OPEN_EVERYTHING");
            bundle.putInt("type", 1004);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        if (actionUrl!=null && actionUrl.equalsIgnoreCase("https://bix42.app.link/desktop")) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, SplashActivity.class);
            String click_action = "com.cyrovia.cyrovia.NewsPaper.DesktopActivity";
            bundle.putString("click_action", click_action);
            bundle.putString("click", "OPEN_EVERYTHING");
            bundle.putInt("type", 1005);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        if (actionUrl!=null && actionUrl.equalsIgnoreCase("https://bix42.app.link/business_loan")) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, SplashActivity.class);
            String click_action = "com.cyrovia.cyrovia.NewsPaper.LoanActivity";
            bundle.putString("click_action", click_action);
            bundle.putString("click", "OPEN_EVERYTHING");
            bundle.putInt("type", 1006);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This is the last branch, so it ends without a return.
            context.startActivity(intent);
        }

    }

}
