/*
 * Signs the user out on the server and, only when the server confirms, wipes local data and opens
 * the login screen, showing a progress dialog while this runs. The constructor reads the selected
 * language early so it survives the later preference wipe. onPreExecute shows the dialog, and
 * doInBackground builds the request and hands it to Retrofit's enqueue. The cleanup happens in the
 * callback. Because enqueue returns at once, doInBackground ends straight away and onPostExecute
 * may dismiss the dialog before the server answers.
 */
package com.cyrovia.cyrovia.NewsPaper;

import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.clearSharedPreferences;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedString;
import static com.cyrovia.cyrovia.NewsPaper.Utility.hideProgressDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutTask extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final boolean isSegment;
    private final int logout;
    private ProgressDialog pd;
    private final String language;

    /**
     * logout is sent unchanged as the logout_all request field. The language is captured here,
     * before any clearing, with "en" as the fallback when none is stored.
     */
    public LogoutTask(Context context, boolean isSegment, int logout) {
        mContext = context;
        this.isSegment = isSegment;
        this.logout = logout;
        language = getSharedString(mContext, "Locale.Helper.Selected.Language", "en");
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Exceptions from dismissing the dialog are logged and swallowed so post-execution cannot
        // crash.
        try {
            Utility.dismissDialog(pd);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built on mContext, so the context passed in must be one that can show a
        // dialog window.
        pd = new ProgressDialog(mContext);
        pd.setMessage(mContext.getString(R.string.logout));
        pd.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The token is sent to the server and later passed to clearSharedPreferences.
        String fb_token = SharedPreferencesManager.getSharedString(mContext, "firebase_token");
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("fb_token", fb_token);
        jsonParams.put("device_id", deviceId);
        jsonParams.put("logout_all", logout);

        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LogoutResponse> call = userListInterface.userLogout(jsonParams);
        // The callback arrives later on Retrofit's callback thread, not inside this method.
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        LogoutResponse logoutResponse = response.body();
                        // Cleanup runs only for status code 1. A non-2xx reply, an empty body or
                        // any other code leaves every local value in place.
                        if (logoutResponse.getStatusCode() == 1) {
                            Utility.SendDataSignedOut(mContext);
                            // Signed-out data is sent, the database deleted and sync work
                            // cancelled before preferences are cleared.
                            DbHelper.deleteDatabase(mContext);

                            WorkManager.getInstance(mContext).cancelAllWorkByTag("SYNC_REQUEST");

                            // branch_link and the tap-target flag are read before the clear and
                            // written back after it, so they outlive logout.
                            String code = getSharedString(mContext, "branch_link", "");
                            boolean tap_target_customer_add = getSharedBoolean(mContext, "tap_target_customer_add");

                            clearSharedPreferences(mContext, fb_token);

                            // These writes must come after clearSharedPreferences or the clear
                            // would erase them.
                            setSharedString(mContext, "branch_link", code);
                            setSharedString(mContext, "first_time_language_choose", "set");
                            setSharedString(mContext, "Locale.Helper.Selected.Language", language);
                            setSharedBoolean(mContext, "tap_target_customer_add", tap_target_customer_add);
                            MyApplication.isSaved = false;
                            try {
                                Utility.dismissDialog(pd);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                            Intent intent = new Intent(mContext, LogInActivity.class);
                            // NEW_TASK lets a non-Activity context start the activity, and
                            // CLEAR_TOP removes activities above an existing LogInActivity in its
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {
                // On network failure only the dialogs are closed, and no local data is touched.
                hideProgressDialog();
                try {
                    Utility.dismissDialog(pd);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        });
        return null;
    }
}
