/*
 * Performs the same server logout and local cleanup as LogoutTask but shows no dialog of its own
 * and always sends logout_all as 0. onPreExecute and onPostExecute only call their super methods.
 * doInBackground enqueues the Retrofit call and returns at once, and the work happens in the
 * callback. Unlike LogoutTask, it preserves only the tap-target flag and the language across the
 * preference wipe, not branch_link.
 */
package com.cyrovia.cyrovia.NewsPaper;

import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.clearSharedPreferences;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedString;
import static com.cyrovia.cyrovia.NewsPaper.Utility.hideProgressDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutTaskWitoutPb extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final boolean isSegment;
    private final String language;

    /**
     * The language is read now, before the callback clears preferences, with "en" as the default.
     */
    public LogoutTaskWitoutPb(Context context, boolean isSegment) {
        mContext = context;
        this.isSegment = isSegment;
        language = getSharedString(mContext, "Locale.Helper.Selected.Language", "en");
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String fb_token = SharedPreferencesManager.getSharedString(mContext, "firebase_token");
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("fb_token", fb_token);
        jsonParams.put("device_id", deviceId);
        // Fixed at 0 here, where LogoutTask takes this value from its caller.
        jsonParams.put("logout_all", 0);

        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LogoutResponse> call = userListInterface.userLogout(jsonParams);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                // The shared progress helper is still hidden even though this task opens no dialog
                // itself.
                hideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        LogoutResponse logoutResponse = response.body();
                        // Only status code 1 triggers cleanup. Any other result, null body or
                        // non-2xx reply leaves local state as it was.
                        if (logoutResponse.getStatusCode() == 1) {
                            Utility.SendDataSignedOut(mContext);
                            DbHelper.deleteDatabase(mContext);
                            WorkManager.getInstance(mContext).cancelAllWorkByTag("SYNC_REQUEST");

                            // The flag is read before the clear and restored after it. branch_link
                            // is not saved, so the clear decides whether it remains.
                            boolean tap_target_customer_add = getSharedBoolean(mContext, "tap_target_customer_add");

                            clearSharedPreferences(mContext, fb_token);

                            // These writes must follow the clear, or they would be wiped with
                            // everything else.
                            setSharedString(mContext, "first_time_language_choose", "set");
                            setSharedString(mContext, "Locale.Helper.Selected.Language", language);
                            setSharedBoolean(mContext, "tap_target_customer_add", tap_target_customer_add);
                            MyApplication.isSaved = false;
                            Intent intent = new Intent(mContext, LogInActivity.class);
                            // NEW_TASK allows the start from a non-Activity context, and CLEAR_TOP
                            // drops activities above LogInActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {

            }
        });
        return null;
    }
}
