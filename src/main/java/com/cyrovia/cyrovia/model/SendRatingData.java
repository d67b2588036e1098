/*
 * Holds two integer ratings and a feedback text, set only through the constructor and read through
 * getters. The camelCase arguments are stored in snake_case fields.
 */
package com.cyrovia.cyrovia.model;

public class SendRatingData {

    private int rating_by_user;
    private int playstore_rating;
    private String feedback;

    public SendRatingData(int ratingByUser, int playstoreRating, String feedback) {
        this.rating_by_user = ratingByUser;
        this.playstore_rating = playstoreRating;
        this.feedback = feedback;
    }

    public int getRating_by_user() {
        return rating_by_user;
    }


    public int getPlaystore_rating() {
        return playstore_rating;
    }


    public String getFeedback() {
        return feedback;
    }

}
