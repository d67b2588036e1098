/*
 * Gson reads a complaint's comments into data, one Comments object each holding the text, the
 * creation time and the author's name; only getters are offered, so the list is read as received.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Comments written on one complaint.
 */
public class GetComplaintCommentResponse {

    @SerializedName("data")
    @Expose
    private List<Comments> data;

    public List<Comments> getData() {
        return data;
    }

    /**
     * created_at is "yyyy-MM-dd HH:mm:ss"; user_name may be null or empty.
     */
    public static class Comments {

        @SerializedName("comments")
        @Expose
        private String comments;
        /**
         * Kept as text; turning it into a date needs a parser using the same pattern, such as
         * SimpleDateFormat.
         */
        @SerializedName("created_at")
        @Expose
        private String created_at;
        @SerializedName("user_name")
        @Expose
        private String user_name;

        public String getComments() {
            return comments;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
