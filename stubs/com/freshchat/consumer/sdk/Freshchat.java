/*
 * A plain stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which is not served by any
 * registry. It keeps what it is given in memory, answers 0 unread messages, treats no push as a
 * Freshchat push and never reaches the network. Only the members the app calls are here.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig;
    private String pushRegistrationToken;
    private String externalId;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        this.externalId = externalId;
        user.setRestoreId(restoreId);
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0);
    }

    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return false;
    }

    public static void handleFcmMessage(Context context, RemoteMessage remoteMessage) {
    }
}
