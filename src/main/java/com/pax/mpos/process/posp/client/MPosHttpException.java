/*
 * Unchecked exception pairing a short error code with its message; MPosHttpClient throws it with
 * codes from MPosErrorCodeMapper.
 */
package com.pax.mpos.process.posp.client;

public class MPosHttpException extends RuntimeException {
	public static final String TAG = "MPOSHttpException";

	private static final long serialVersionUID = 246750658128399636L;
		
	private short errorCode = 0;

	public MPosHttpException(short errCode, String errMessage) {
		super(errMessage);
		errorCode = errCode;
	}

	public short getErrorCode() {
		return errorCode;
	}

}
