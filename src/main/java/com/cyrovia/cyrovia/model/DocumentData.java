package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A document image uploaded for a customer not yet synced: image_url shows it, image is the stored
 * file name sent with the customer. Kept as JSON in the "KEY_DOCUMENT" preference.
 */
public class DocumentData {

    @SerializedName("image_url")
    @Expose
    private String image_url;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("name")
    @Expose
    private String name;

    public DocumentData(String image_url, String image, String name) {
        this.image_url = image_url;
        this.image = image;
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
