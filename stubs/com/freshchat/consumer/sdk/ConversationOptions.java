/*
 * A plain stand-in for the Freshchat SDK's conversation options (com.freshchat.consumer.sdk), which
 * is not served by any registry. It only holds the tags it is given.
 */
package com.freshchat.consumer.sdk;

import java.util.List;

public class ConversationOptions {

    private List<String> tags;
    private String filteredViewTitle;

    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        this.tags = tags;
        this.filteredViewTitle = filteredViewTitle;
        return this;
    }
}
