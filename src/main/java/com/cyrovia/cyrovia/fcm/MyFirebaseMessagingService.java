/*
 * Turns incoming Firebase Cloud Messaging traffic into system notifications and forwards refreshed
 * push tokens. Freshchat messages go straight to the Freshchat SDK. Other messages have their
 * title, body, click action, type and id read from either the data map or the notification
 * payload. The click action and type then decide which activity intent the notification opens.
 * When the payload has an image URL, Picasso downloads it on the main thread before posting.
 * Otherwise a big-text notification is posted at once. Both paths end in loadNoti, which uses the
 * NotificationManager that initChannels stores first.
 */
package com.cyrovia.cyrovia.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned only by initChannels. loadNoti reads it, so initChannels must run before any
     * loadNoti call, including the deferred calls made from the Picasso callbacks.
     */
    private NotificationManager notificationManager;
    // Picasso keeps targets only weakly; pending image targets are held here until they finish.
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Stores the new token under "firebase_token" and hands it to Freshchat. It uploads the token
     * only when a non-empty "auth_token" is stored, because matches("") is true only for the empty
     * string.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Context context = this;
        SharedPreferencesManager.setSharedString(context, "firebase_token", s);
        Freshchat.getInstance(context).setPushRegistrationToken(s);
        String token = SharedPreferencesManager.getSharedString(context, "auth_token");
        if (!token.matches("")) {
            SendTokenToServer sendTokenToServer = new SendTokenToServer(s);
            sendTokenToServer.performSend(context);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = this;
        try {
            // Freshchat messages are passed on whole, and none of the notification building below
            // runs for them.
            if (Freshchat.isFreshchatNotification(remoteMessage)) {
                Freshchat.handleFcmMessage(getApplicationContext(), remoteMessage);
            } else {
                String title = null, body = null;
                Uri imageUrl = null;

                String notificationJSONData = "", click_action = null;
                // -1 means no usable type. It stays -1 when "type" is missing or not an integer,
                // and id stays 0 in the same way.
                int type = -1;
                int id = 0;
                Bitmap largeIcon;
                // A data-only message has no notification payload, so title, body and click_action
                // come from the data map and no image URL is ever set.
                if (remoteMessage.getNotification() == null) {
                    Map<String, String> params = remoteMessage.getData();
                    title = params.get("title");
                    body = params.get("body");
                    click_action = params.get("click_action");
                    type = -1;

                    try {
                        // Example: data {"type":"5"} with no "id" sets type to 5. requireNonNull
                        // then throws on the missing id, the exception is caught, and id stays 0.
                        type = Integer.parseInt(Objects.requireNonNull(params.get("type")));
                        type = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("type")));
                        id = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id")));
                    } catch (Exception ex) {
                        Log.d("Exception", ex.toString());
                    }
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
                } else {
                    if (remoteMessage.getNotification().getTitle() != null)
                        title = remoteMessage.getNotification().getTitle();

                    if (remoteMessage.getNotification().getBody() != null)
                        body = remoteMessage.getNotification().getBody();

                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
                    if (remoteMessage.getNotification().getImageUrl() != null)
                        imageUrl = remoteMessage.getNotification().getImageUrl();

                    // A click action in the notification payload wins. The data map's
                    // "click_action" is used only when the payload has none.
                    click_action = remoteMessage.getNotification().getClickAction();
                    if (click_action == null) {
                        click_action = remoteMessage.getData().get("click_action");
                    }
                    try {
                        // Swaps the base package name in the action for this build's package. With
                        // package "com.cyrovia.cyrovia.debug", "com.cyrovia.cyrovia.OPEN"
                        // becomes "com.cyrovia.cyrovia.debug.OPEN".
                        if (click_action != null && !click_action.isEmpty()) {
                            String packageName = context.getPackageName();
                            click_action = click_action.replaceAll("com.cyrovia.cyrovia", packageName);
                        }
                        type = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("type")));
                        id = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("id")));
                    } catch (Exception ex) {
                        Log.d("Exception", ex.toString());
                    }
                    // Read only in this branch. For data-only messages the "flag" extra stays the
                    // empty string.
                    notificationJSONData = remoteMessage.getData().get("flag");
                }

                // The channel has to exist before posting on API 26+. Its id "pay" must match the
                // channel id given to the builder on the next line.
                initChannels(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "pay");
                // The default intent is an implicit one whose action is click_action. The first
                // three cases below replace it with an explicit SplashActivity intent.
                Intent notificationIntent = new Intent(click_action);
                Bundle bundle = new Bundle();
                // The comparison ignores case, so "open_fresh_chat" also routes to SplashActivity.
                // The two named actions are checked before type 1001.
                if (click_action != null && click_action.equalsIgnoreCase("OPEN_FRESH_CHAT")) {
                    notificationIntent = new Intent(this, SplashActivity.class);
                    bundle.putString("click", "OPEN_FRESH_CHAT");
                } else if (click_action != null && click_action.equalsIgnoreCase("OPEN_GENERAL_PROFILE")) {
                    notificationIntent = new Intent(this, SplashActivity.class);
                    bundle.putString("click", "OPEN_GENERAL_PROFILE");
                } else if (type == 1001) {
                    notificationIntent = new Intent(this, SplashActivity.class);
                    bundle.putString("click", "OPEN_EVERYTHING");
                    if (click_action != null && !click_action.isEmpty()) {
                        bundle.putString("action", click_action);
                    }
                } else {
                    // Generic path: "flag" and "sync" are always added. Title, type and id are
                    // added only when a type was parsed.
                    notificationIntent.putExtra("flag", notificationJSONData);
                    notificationIntent.putExtra("sync", "sync");
                    if (type != -1) {
                        notificationIntent.putExtra("title", title);
                        notificationIntent.putExtra("type", type);
                        notificationIntent.putExtra("id", id);
                    }
                }
                // In the generic path the bundle is still empty, so only the routed cases gain the
                // "click" and "action" extras.
                notificationIntent.putExtras(bundle);
                // CLEAR_TOP brings an existing instance of the target activity forward and
                // finishes the activities above it.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent intent;

                // FLAG_IMMUTABLE is required from API 31 (S). Each notification gets its own
                // request code, so intents differing only in extras do not share one
                // PendingIntent, and FLAG_UPDATE_CURRENT gives a reused one the new extras.
                int requestCode = (int) System.currentTimeMillis();
                // Both branches are immutable. Before API 31, FLAG_ONE_SHOT also lets the pending
                // intent be sent only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intent = PendingIntent.getActivity(this, requestCode, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    intent = PendingIntent.getActivity(this, requestCode, notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                builder.setContentIntent(intent);
                builder.setContentText(body);
                builder.setContentTitle(title);
                // Tapping the notification dismisses it.
                builder.setAutoCancel(true);
                builder.setColor(ContextCompat.getColor(this, R.color.Primary));
                builder.setSmallIcon(getNotificationIcon());

                Uri uri = imageUrl;
                // With an image URL the post is deferred until Picasso finishes. Without one it
                // happens here right away with a big-text style.
                if (uri != null) {
                    try {
                        // onMessageReceived runs off the main thread, while Picasso's into(Target)
                        // must be called on the main thread. The load is therefore posted to the
                        // main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The target removes itself first, so it stops being held even if
                                // building or posting the notification throws.
                                pendingTargets.remove(this);
                                try {
                                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                                    loadNoti(builder, largeIcon);
                                } catch (Exception ex) {
                                    Log.d("Exception", ex.toString());
                                }
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                // On failure the notification is still posted, but with no
                                // expanded style: neither big-picture nor big-text is set on this
                                // path.
                                pendingTargets.remove(this);
                                Log.d("Exception", e.toString());
                                try {
                                    loadNoti(builder, largeIcon);
                                } catch (Exception ex) {
                                    Log.d("Exception", ex.toString());
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.d("exception", "Exception");
                            }
                            };
                            // Added before load starts, so the strong reference exists for the
                            // whole download.
                            pendingTargets.add(target);
                            Picasso.get().load(uri).into(target);
                        });
                    } catch (Exception e) {
                        // Reached only if creating the handler or posting the runnable throws.
                        // Failures inside the runnable or the callbacks are handled there.
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title));
                        loadNoti(builder, largeIcon);
                    }
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title));
                    loadNoti(builder, largeIcon);
                }
            }
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Finishes the builder and posts it. The caller has already set the content, the intent and
     * any style.
     */
    private void loadNoti(NotificationCompat.Builder builder, Bitmap largeIcon) {
        //set notification builder properties
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setLargeIcon(largeIcon);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // onRecieveNotification runs before getNotificationCount is read for the id. Posting under
        // an id that is already showing replaces that notification.
        SharedPreferencesManager.onRecieveNotification();
        try {
            notificationManager.notify(SharedPreferencesManager.getNotificationCount(), builder.build());
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * On API 26+ it also registers the high-importance "pay" channel. Registering the same id
     * again leaves the existing channel in place, so running this on every message only repeats
     * the call.
     */
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("pay", "Cyrovia channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private int getNotificationIcon() {
        return R.drawable.ic_notification;
    }
}
