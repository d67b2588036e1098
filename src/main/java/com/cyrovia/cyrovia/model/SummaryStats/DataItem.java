package com.cyrovia.cyrovia.model.SummaryStats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One dashboard summary card. An item built with only a category is a section header: its name
 * stays null. stat is boxed and may be null. des is an Object, so Gson gives a Double for a
 * number and a String for text.
 */
public class DataItem {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("stat")
    @Expose
    private Double stat;
    @SerializedName("stat_type")
    @Expose
    private int statType;
    @SerializedName("des")
    @Expose
    private Object des;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("summary_type")
    @Expose
    private int summaryType;

    public DataItem(String category) {
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Double getStat() {
        return stat;
    }

    public int getStatType() {
        return statType;
    }

    public Object getDes() {
        return des;
    }

    public String getAction() {
        return action;
    }

    public int getSummaryType() {
        return summaryType;
    }
}
