/*
 * Wraps a Gson-read reply that holds a max_version number and one Response object. toString prints
 * the Response through its own toString, and shows null when the key was absent.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.SerializedName;

public class RenewResponse {

    @SerializedName("max_version")
    private int maxVersion;
    @SerializedName("response")
    private Response response;

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return
                "RenewResponse{" +
                        "max_version = '" + maxVersion + '\'' +
                        ",response = '" + response + '\'' +
                        "}";
    }
}
