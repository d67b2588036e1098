/*
 * Holds one package-private date String with no accessors, so only code in this package can name
 * it directly.
 */
package com.cyrovia.cyrovia.model;

public class ObjDate {

    String date;
}
