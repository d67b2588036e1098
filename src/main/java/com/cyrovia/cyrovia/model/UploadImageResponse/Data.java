package com.cyrovia.cyrovia.model.UploadImageResponse;

/**
 * The "data" object of an image upload answer. The app reads nothing from it.
 */
public class Data {
}
