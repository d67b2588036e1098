/*
 * Uploads a push registration token together with device and install-attribution details.
 * performSend fills a JustFireBaseToken with the token, the device's ANDROID_ID and fixed app
 * identifiers. It then adds attribution values read from shared preferences under the "link_*" and
 * install keys, and sends the result asynchronously through a Retrofit call made with
 * UserListService. Neither callback acts on the outcome.
 */
package com.cyrovia.cyrovia.fcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.model.JustFireBaseToken;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendTokenToServer {
    /**
     * Fixed at construction, so each instance sends exactly one token value.
     */
    private final String fireBaseToken;

    public SendTokenToServer(String fireBaseToken) {
        this.fireBaseToken = fireBaseToken;
    }

    public void performSend(Context context) {
        JustFireBaseToken justFireBaseToken = new JustFireBaseToken();
        justFireBaseToken.setFirebaseToken(this.fireBaseToken);
        // If any step here throws, the fields set before it are kept and the request is still sent
        // with the rest left unset.
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            justFireBaseToken.setDevice_id(androidId);
            justFireBaseToken.setApp_name("BIXAPP");
            justFireBaseToken.setVersion_number("3.8.6");
            justFireBaseToken.setApplication_id("com.cyrovia.cyrovia");
            justFireBaseToken.setAd_network(SharedPreferencesManager.getSharedString(context, "link_network"));
            justFireBaseToken.setCampaign_source(SharedPreferencesManager.getSharedString(context, "link_source"));
            justFireBaseToken.setCampaign_medium(SharedPreferencesManager.getSharedString(context, "link_medium"));
            justFireBaseToken.setCampaign_term(SharedPreferencesManager.getSharedString(context, "link_term"));
            justFireBaseToken.setCampaign_content(SharedPreferencesManager.getSharedString(context, "link_content"));
            justFireBaseToken.setCampaign_name(SharedPreferencesManager.getSharedString(context, "link_name"));
            justFireBaseToken.setReferrer_click_time(SharedPreferencesManager.getSharedString(context, "referrer_click_time"));
            justFireBaseToken.setApp_install_time(SharedPreferencesManager.getSharedString(context, "app_install_time"));
            justFireBaseToken.setInstant_experience_launched(SharedPreferencesManager.getSharedString(context, "instant_experience_launched"));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        // enqueue runs the request on Retrofit's background executor, so performSend returns
        // before the server answers and is safe to call from the messaging service.
        Call<Void> response = UserListService
                .createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                .SendTokenToServer(justFireBaseToken);
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }
}
