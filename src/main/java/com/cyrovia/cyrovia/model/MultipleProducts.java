/*
 * Request body carrying an int array under "ids"; it is set-only, with no getter.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultipleProducts {

    @SerializedName("ids")
    @Expose
    private int[] ids;

    public void setIds(int[] ids) {
        this.ids = ids;
    }
}
