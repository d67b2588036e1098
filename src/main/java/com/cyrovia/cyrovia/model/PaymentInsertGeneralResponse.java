/*
 * Holds a max_version number and a list of per-customer results, each pairing a customer id with
 * an UpdateGenralResponse; only max_version has a getter.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class PaymentInsertGeneralResponse implements Serializable {

    private class responseObject{
        int customer_id;

        UpdateGenralResponse res;

    }


    private int max_version;

    private List<responseObject> response;


    public int getMax_version() {
        return max_version;
    }



}
