/*
 * Gson reads a customer's documents into data, one Datum each with the document's id, the name it
 * was given and its documents_url; the classes offer getters only.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A customer's documents as stored on the server.
 */
public class GetDocumentResponse {

    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        /**
         * An int, so a row without an id reads as 0.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("documents_url")
        @Expose
        private String documents_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDocuments_url() {
            return documents_url;
        }
    }
}
