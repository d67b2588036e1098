/*
 * Sends a Firebase token to the server so the server can clear it, using a UserListInterface that
 * UserListService builds with a versioned JSON media type. The call is queued asynchronously and
 * both callbacks are empty. Success, error responses and network failure are all ignored, and the
 * caller gets no result.
 */
package com.cyrovia.cyrovia.fcm;

import com.cyrovia.cyrovia.model.JustFireBaseToken;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClearServerFbToken {
    private final String fb_token;

    public ClearServerFbToken(String fb_token) {
        this.fb_token = fb_token;
    }

    public void perfromClear() {
            JustFireBaseToken justFireBaseToken = new JustFireBaseToken();
            justFireBaseToken.setFirebaseToken(fb_token);
            UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
            final Call<Void> ClearServerFbToken = userListInterface.ClearServerFbToken(justFireBaseToken);
            ClearServerFbToken.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
    });

    }
}
