/*
 * Holds a reply parsed by Gson that carries a status code, a Data object and two image strings;
 * statusCode stays 0 when its key is absent.
 */
package com.cyrovia.cyrovia.model.UploadImageResponse;

import com.google.gson.annotations.SerializedName;

public class UploadImageResponse{

	@SerializedName("image")
	private String image;

	@SerializedName("data")
	private Data data;

	@SerializedName("status_code")
	private int statusCode;

	/**
	 * Has a getter but no setter, so only Gson's reflective parse fills it. toString prints
	 * neither this field nor image.
	 */
	@SerializedName("image_url")
	private String image_url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setStatusCode(int statusCode){
		this.statusCode = statusCode;
	}

	public int getStatusCode(){
		return statusCode;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setData(Data data){
		this.data = data;
	}

	public Data getData(){
		return data;
	}

	@Override
 	public String toString(){
		return 
			"UploadImageResponse{" + 
			"status_code = '" + statusCode + '\'' + 
			",data = '" + data + '\'' + 
			"}";
		}
}
