package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One file offered for download. type is "pdf", "xls" or "txt"; comment is the title, also used
 * as the saved file's name; size is in bytes.
 */
public class DownloadItem {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("size")
    @Expose
    private long size;

    public DownloadItem(int id, String type, String comment, long size) {
        this.id = id;
        this.type = type;
        this.comment = comment;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public long getSize() {
        return size;
    }
}
