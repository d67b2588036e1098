/*
 * Holds one member of the account as read from the server's JSON, one field per key named in
 * @SerializedName, plus a selected flag that belongs to the screen rather than to the JSON. Being
 * Serializable, the whole object, flag included, is copied into Intent extras, and that flag is
 * the only field that can change after construction.
 */
package com.cyrovia.cyrovia.ManageAgent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An agent (role_name 9) or supervisor (role_name 18) of the account. Travels in Intents, and
 * toString gives the name shown by the agent spinners.
 */
public class AgentModel implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    /**
     * Kept as a long number; no getter here exposes it.
     */
    @SerializedName("timestamp")
    @Expose
    private long timestamp;
    @SerializedName("area_list")
    @Expose
    private String area_list;
    /**
     * Not mapped to any JSON key, so it holds only what the constructor or setSelected gives it.
     */
    private boolean selected;
    @SerializedName("role_name")
    @Expose
    private int role_name;

    /**
     * Takes every field, the selected flag included, in declaration order.
     */
    public AgentModel(int id, String name, String mobile, long timestamp, String area_list, boolean selected, int role_name) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.timestamp = timestamp;
        this.area_list = area_list;
        this.selected = selected;
        this.role_name = role_name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The agent's areas, comma separated.
     */
    public String getArea_list() {
        return area_list;
    }

    public int getRole_name() {
        return role_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
