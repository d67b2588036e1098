/*
 * Wraps a single current_version String, which is null until set, with one getter and one setter.
 */
package com.cyrovia.cyrovia.model;

public class JustVersion {

private String current_version;

    public String getCurrent_version() {
        return current_version;
    }

    public void setCurrent_version(String current_version) {
        this.current_version = current_version;
    }
}
