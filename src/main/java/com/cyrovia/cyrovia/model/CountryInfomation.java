package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Currency details reply; no field of it is read. CountryState is the reply of the mobile circle
 * lookup, whose "circle" names the state of the number.
 */
public class CountryInfomation {

    public static class CountryState {

        @SerializedName("circle")
        @Expose
        private String circle;

        public String getCircle() {
            return circle;
        }
    }
}
