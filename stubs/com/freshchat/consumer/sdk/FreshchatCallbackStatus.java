/*
 * A plain stand-in for the Freshchat SDK's callback status (com.freshchat.consumer.sdk), which is
 * not served by any registry. The stand-in only ever answers STATUS_SUCCESS.
 */
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    STATUS_SUCCESS
}
