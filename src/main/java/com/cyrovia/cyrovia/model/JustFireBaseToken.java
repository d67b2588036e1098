/*
 * Holds a Firebase token together with device and app identifiers, a version and install-campaign
 * details, as fourteen String fields with getters and setters that neither check nor convert
 * anything.
 */
package com.cyrovia.cyrovia.model;

public class JustFireBaseToken {


    /**
     * With no constructor, every field starts null until its setter runs. Times and the
     * instant_experience_launched value stay Strings, so whatever text the caller passes is stored
     * unchanged.
     */
    private String fb_token,device_id,app_name,version_number,ad_network,application_id,campaign_source,
            campaign_medium,campaign_term,campaign_content,campaign_name,referrer_click_time,app_install_time,instant_experience_launched;

    /**
     * getFirebaseToken and setFirebaseToken use the same fb_token field as getFb_token and
     * setFb_token, so each pair sees the other's writes.
     */
    public String getFirebaseToken() {
        return fb_token;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.fb_token = firebaseToken;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * version_number is a String here, unlike the int version_number sent by GetRequest.
     */
    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    public String getFb_token() {
        return fb_token;
    }

    public void setFb_token(String fb_token) {
        this.fb_token = fb_token;
    }

    /**
     * ad_network and the campaign fields are stored independently, and setting one never clears or
     * derives another.
     */
    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public String getCampaign_source() {
        return campaign_source;
    }

    public void setCampaign_source(String campaign_source) {
        this.campaign_source = campaign_source;
    }

    public String getCampaign_medium() {
        return campaign_medium;
    }

    public void setCampaign_medium(String campaign_medium) {
        this.campaign_medium = campaign_medium;
    }

    public String getCampaign_term() {
        return campaign_term;
    }

    public void setCampaign_term(String campaign_term) {
        this.campaign_term = campaign_term;
    }

    public String getCampaign_content() {
        return campaign_content;
    }

    public void setCampaign_content(String campaign_content) {
        this.campaign_content = campaign_content;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    /**
     * referrer_click_time and app_install_time are not parsed, so an empty string or any other
     * text is kept as given.
     */
    public String getReferrer_click_time() {
        return referrer_click_time;
    }

    public void setReferrer_click_time(String referrer_click_time) {
        this.referrer_click_time = referrer_click_time;
    }

    public String getApp_install_time() {
        return app_install_time;
    }

    public void setApp_install_time(String app_install_time) {
        this.app_install_time = app_install_time;
    }

    public String getInstant_experience_launched() {
        return instant_experience_launched;
    }

    public void setInstant_experience_launched(String instant_experience_launched) {
        this.instant_experience_launched = instant_experience_launched;
    }
}
