package com.aldalia.cms.client.exception;

/**
 * Thrown by a ServiceProvider with the error code and description that CMSClient puts in its
 * error reply.
 */
public class CmsClientException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String errorCode;
	private final String errorDesc;

	public CmsClientException(String errorCode, String errorDesc) {
		// The message joins code and description, as "299: provider failed". The getters return
		// the two parts separately.
		super(errorCode + ": " + errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
