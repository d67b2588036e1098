/*
 * Holds the max_version int read by Gson, 0 if the key is absent; toString gives, for example,
 * Meta{max_version = '3'}.
 */
package com.cyrovia.cyrovia.model.ProfileModelNew;

import com.google.gson.annotations.SerializedName;

public class Meta {

	@SerializedName("max_version")
	private int maxVersion;

	public void setMaxVersion(int maxVersion){
		this.maxVersion = maxVersion;
	}

	public int getMaxVersion(){
		return maxVersion;
	}

	@Override
 	public String toString(){
		return 
			"Meta{" + 
			"max_version = '" + maxVersion + '\'' + 
			"}";
		}
}
