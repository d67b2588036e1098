/*
 * Part of the plain stand-in for Firebase In-App Messaging (not usable here): a message button's
 * action, of which the app reads only the URL. Built as in the SDK: Action.builder().setActionUrl(url).build().
 */
package com.google.firebase.inappmessaging.model;

public class Action {

    private String actionUrl;

    public static Builder builder() {
        return new Builder();
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public static class Builder {
        private final Action action = new Action();

        public Builder setActionUrl(String actionUrl) {
            action.actionUrl = actionUrl;
            return this;
        }

        public Action build() {
            return action;
        }
    }
}
