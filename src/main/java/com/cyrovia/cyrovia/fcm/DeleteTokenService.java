/*
 * Runs on an IntentService worker thread to read the current Firebase Messaging token, wait for
 * it, and then ask Firebase to delete that token on the device. The token is kept in a field so
 * that onDestroy, which runs once the work queue is empty, can pass it to ClearServerFbToken for
 * clearing on the server.
 */
package com.cyrovia.cyrovia.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class DeleteTokenService extends IntentService {

    private String token="";

    /**
     * Android creates services through this no-argument constructor. The null name only affects
     * the name of the worker thread.
     */
    @SuppressWarnings("unused")
    public DeleteTokenService() {
        super(null);
    }

    public DeleteTokenService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // getToken completes asynchronously. The worker thread waits for it below, so token
            // holds the result before deleteToken is issued.
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            tokenTask
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new FCM registration token
                            token = task.getResult();
                        }
                    });
            try {
                Tasks.await(tokenTask);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            // The result is read again after the wait, because the completion listener above may
            // run later on the main thread.
            if (tokenTask.isSuccessful()) {
                token = tokenTask.getResult();
            }
            // The returned deletion task is not awaited, so the deletion may still be pending when
            // the service stops.
            FirebaseMessaging.getInstance().deleteToken();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }
    @Override
    public void onDestroy()
    {
        // If the token could not be read, the field's initial value is sent.
        new ClearServerFbToken(token).perfromClear();
        super.onDestroy();

    }
}
