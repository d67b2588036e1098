/*
 * Holds a list of per-customer results, each pairing a customer id with an UpdateGenralResponse,
 * plus a max_version number; it declares no accessors.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class CustomerInsertGeneralRespnse implements Serializable {

    List<responseObject> response;
    int max_version;


    private class responseObject {
        int customer_id;

        UpdateGenralResponse res;

    }
}
