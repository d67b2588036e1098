/*
 * Holds a status code, message, error type, date, amount, latest version and a nested Data holding
 * a logout status. One constructor takes status and message explicitly, while the no-arg one
 * presets them; the other fields are set only through their setters or from outside, and date and
 * amount have getters but no setters.
 */
package com.cyrovia.cyrovia.model;

public class UpdateGenralResponse {

    private String error_type;

    public String getError_type() {
        return error_type;
    }

    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    private String date;

    public String getDate() {
        return date;
    }

    private double amount;

    public double getAmount() {
        return amount;
    }


    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    private int status_code;
    private String message;
    private int latest_version;

    public UpdateGenralResponse(int status_code, String message) {
        this.status_code = status_code;
        this.message = message;
    }

    /**
     * Presets status_code 0 and message "issue received", so an object built this way reports
     * those two values until a setter or later field assignment replaces them.
     */
    public UpdateGenralResponse() {
        this.status_code = 0;
        this.message = "issue received";
    }

    public int getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(int latest_version) {
        this.latest_version = latest_version;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Shows only status_code and message; error_type, date, amount, latest_version and data
        // are left out.
        return "UpdateGenralResponse{" +
                "status_code=" + status_code +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Static nested, so it can be created without an outer instance. logout_status is
     * package-private and defaults to 0 when never set.
     */
    public static class Data {
        int logout_status;

        public int getLogout_status() {
            return logout_status;
        }

        public void setLogout_status(int logout_status) {
            this.logout_status = logout_status;
        }
    }
}
