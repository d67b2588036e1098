/*
 * A plain stand-in for the Freshchat SDK's configuration (com.freshchat.consumer.sdk), which is not
 * served by any registry. It only holds the app id and key it is given.
 */
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String appId;
    private final String appKey;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
