package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a customer's docs_img_url: the uploaded image's file name and the name given to it.
 */
public class DocumentSendData implements Serializable {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("name")
    @Expose
    private String name;

    public DocumentSendData(String image, String name) {
        this.image = image;
        this.name = name;
    }
}
