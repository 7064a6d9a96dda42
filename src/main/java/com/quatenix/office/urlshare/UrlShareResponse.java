/*
 * Holds a share-link server reply as Gson fills it, accepting camel-case or lower-case keys.
 * create builds the same shape for locally detected errors, without a resultValue.
 */
package com.quatenix.office.urlshare;

import com.google.gson.annotations.SerializedName;

public class UrlShareResponse {
	
	@SerializedName(value = "resultCode", alternate = "resultcode")
	public String resultCode = "-1";
	
	public String message = "";
	
	@SerializedName(value = "resultValue", alternate = "resultvalue")
	public ResultValueObject resultValue = null;
	
	public static UrlShareResponse create(String resultCode, String message) {
		UrlShareResponse res = new UrlShareResponse();
		res.resultCode = resultCode;
		res.message = message;
		res.resultValue = null;
		return res;
	}
}
