/*
 * Models a status entry with start and end dates and an active flag, which Gson maps from the JSON
 * keys start, end and active_yn. Two entries count as equal when their start strings match
 * ignoring case. hashCode hashes start in the same case-insensitive way, so equal entries give
 * equal hashes.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.SerializedName;

public class CustomerStatusResponse {

    @SerializedName("start")
    private String start;

    @SerializedName("end")
    private String end;

    @SerializedName("active_yn")
    private int activeYn;

    public CustomerStatusResponse(String start) {
        this.start = start;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getActiveYn() {
        return activeYn;
    }

    public void setActiveYn(int activeYn) {
        this.activeYn = activeYn;
    }

    @Override
    public String toString() {
        return "CustomerStatusResponse{" +
                "start = '" + start + '\'' +
                ",end = '" + end + '\'' +
                ",active_yn = '" + activeYn + '\'' +
                "}";
    }

    @Override
    public int hashCode() {
        // Depends on start only, ignoring case, and throws when start is null.
        return caseInsensitiveHash(start);
    }

    /**
     * Follows the String.hashCode formula, but folds each character through toUpperCase and then
     * toLowerCase first, so 'A' and 'a' both contribute 97. For example, "Ab" gives 31*97+98 =
     * 3105, the same as "aB".
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * Equality uses only start, compared ignoring case, which matches hashCode; end and active_yn
     * do not affect it.
     */
    @Override
    public boolean equals(Object obj) {
        return start.equalsIgnoreCase(((CustomerStatusResponse) obj).start);
    }
}
