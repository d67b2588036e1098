/*
 * Part of the plain stand-in for Firebase In-App Messaging (not usable here): a message button's
 * action, of which the app reads only the URL.
 */
package com.google.firebase.inappmessaging.model;

public class Action {

    private String actionUrl;

    public String getActionUrl() {
        return actionUrl;
    }
}
