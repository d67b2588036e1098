/*
 * Holds a message and a numeric status code in package-private fields with no accessors.
 */
package com.cyrovia.cyrovia.model;

public class Excel {

    String message;
    int status_code;
}
