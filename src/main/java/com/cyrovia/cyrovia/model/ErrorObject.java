package com.cyrovia.cyrovia.model;

public class ErrorObject {
    /**
     * Stays null if constructed with null; nothing checks it.
     */
    private Throwable t;

    public ErrorObject(Throwable t) {
        this.t = t;
    }

    public Throwable getT() {
        return t;
    }
}
