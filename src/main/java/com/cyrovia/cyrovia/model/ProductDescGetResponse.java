/*
 * Gson maps a products reply into a product list, a Meta object and an int array of deleted ids,
 * with getters only.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDescGetResponse {

    @SerializedName("products")
    @Expose
    private List<ProductAtServer> products;
    @SerializedName("meta")
    @Expose
    private Meta meta;
    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("deleted")
    @Expose
    private int[] deleted;

    public List<ProductAtServer> getProducts() {
        return products;
    }

    public Meta getMeta() {
        return meta;
    }

    public int[] getDeleted() {
        return deleted;
    }
}
