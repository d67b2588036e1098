/*
 * Carries a single version number, which Gson serializes under the key version_number; there is no
 * getter.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.SerializedName;

public class GetRequest {

    @SerializedName("version_number")
    private int version_number;

    public GetRequest(int version_number) {
        this.version_number = version_number;
    }
}
