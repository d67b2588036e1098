package com.cyrovia.cyrovia.model;

public class ErrorObject {
    /**
     * Stays null if constructed with null; nothing checks it. Transient: no reply carries it, and Gson
     * cannot reflect on Throwable's fields on a JVM with modules.
     */
    private transient Throwable t;

    public ErrorObject(Throwable t) {
        this.t = t;
    }

    public Throwable getT() {
        return t;
    }
}
