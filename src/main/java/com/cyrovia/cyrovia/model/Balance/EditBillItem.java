/*
 * One bill line, a name and an amount fixed by the constructor; Gson maps them to item_name and
 * amount, and Serializable lets the object be passed whole.
 */
package com.cyrovia.cyrovia.model.Balance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EditBillItem implements Serializable {

    @SerializedName("item_name")
    @Expose
    private String itemName;
    @SerializedName("amount")
    @Expose
    private double amount;

    public EditBillItem(String itemName, double amount) {
        this.itemName = itemName;
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public double getAmount() {
        return amount;
    }
}
