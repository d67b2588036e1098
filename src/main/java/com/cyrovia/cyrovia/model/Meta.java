/*
 * Holds one int max_version, which is 0 until set, with a getter and setter.
 */
package com.cyrovia.cyrovia.model;

public class Meta {
    private int max_version;

    public int getMax_version() {
        return max_version;
    }

    public void setMax_version(int max_version) {
        this.max_version = max_version;
    }
}
