/*
 * A plain holder with package-private fields for an agency name, customer name, price text and
 * product names, with no accessors or constructor.
 */
package com.cyrovia.cyrovia.model;

import java.util.ArrayList;

public class Bill_Model {

    String news_agency_name;
    String customer_name;

    String total_price;

    ArrayList<String> list_products;
}
