/*
 * A plain stand-in for the Freshchat SDK's unread-count callback (com.freshchat.consumer.sdk), which
 * is not served by any registry.
 */
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {

    void onResult(FreshchatCallbackStatus status, int unreadCount);
}
