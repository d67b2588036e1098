/*
 * Holds one contact's id, name, mobile number and photo Uri. A static nested HardWareModel holds a
 * customer's hardware identifiers: card or MAC number, STB or router name, membership number and
 * STB IP. Both classes are plain getter/setter holders, and their fields are null until set.
 */
package com.cyrovia.cyrovia.model;

import android.net.Uri;

public class ContactModel {
    private String id;
    private String name;
    private String mobileNumber;
    /**
     * An Android Uri for the contact photo, null if setPhotoURI is never called.
     */
    private Uri photoURI;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Uri getPhotoURI() {
        return photoURI;
    }

    public void setPhotoURI(Uri photoURI) {
        this.photoURI = photoURI;
    }

    /**
     * Static, so it can be created without a ContactModel instance and holds no reference to one.
     */
    public static class HardWareModel {
        private String card_mac_no;

        private String stb_router_name;

        private String membership_number;

        private String stb_ip_no;

        public HardWareModel() {
        }

        public String getStb_ip_no() {
            return stb_ip_no;
        }

        public void setStb_ip_no(String stb_ip_no) {
            this.stb_ip_no = stb_ip_no;
        }

        public String getCard_mac_no() {
            return card_mac_no;
        }

        public void setCard_mac_no(String card_mac_no) {
            this.card_mac_no = card_mac_no;
        }

        public String getStb_router_name() {
            return stb_router_name;
        }

        public void setStb_router_name(String stb_router_name) {
            this.stb_router_name = stb_router_name;
        }

        public String getMembership_number() {
            return membership_number;
        }

        public void setMembership_number(String membership_number) {
            this.membership_number = membership_number;
        }

    }
}
