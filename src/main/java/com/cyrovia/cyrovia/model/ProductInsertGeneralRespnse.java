/*
 * Holds a max_version number and a list of entries, each pairing an UpdateGenralResponse with a
 * product id.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class ProductInsertGeneralRespnse implements Serializable {

    int max_version;

    List<responseObject> response;

    private class responseObject
    {
        UpdateGenralResponse res;
        int product_id;
    }

}
