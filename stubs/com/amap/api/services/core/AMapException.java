// Stand-in for the AMap search SDK's AMapException: an error of the map search with its message;
// CODE_AMAP_SUCCESS is the result code of a search that was answered.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final int CODE_AMAP_SUCCESS = 1000;

	private final int errorCode;

	public AMapException(String message) {
		this(message, 1900);
	}

	AMapException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
