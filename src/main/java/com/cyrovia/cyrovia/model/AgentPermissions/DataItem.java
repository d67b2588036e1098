package com.cyrovia.cyrovia.model.AgentPermissions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One agent permission: id is the permission code the app stores, name its label. cheked is the
 * check box state in the permission list.
 */
public class DataItem {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    private boolean cheked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheked() {
        return cheked;
    }

    public void setCheked(boolean cheked) {
        this.cheked = cheked;
    }
}
