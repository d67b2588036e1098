/*
 * Pairs a Meta with a list of entries, each holding an UpdateGenralResponse alongside a product id
 * and a customer id; only meta has accessors.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class SubscriptionInsertResponse implements Serializable {

    private Meta meta;

    List<responseObject> response;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    private class responseObject{
        UpdateGenralResponse res;
        int product_id;
        int customer_id;
    }



}
