package com.aldalia.cms.client.constants;

/**
 * Status codes and descriptions come in pairs; the code is what callers compare, and the
 * description is the text shown with it.
 */
public class ErrorConstants {
	// Error Status Codes
	public static final String INVALID_XML_CODE = "100"; // XML doesnt adhere to schema.
	public static final String INVALID_XML_DESC = "XML does not adhere to schema.";
	public static final String MALFORMED_XML_CODE = "101"; // Malformed XML
	public static final String MALFORMED_XML_DESC = "Malformed XML.";
	public static final String INVALID_ENDPOINT_CODE = "102"; // Wrong endpoint
	/**
	 * Callers append the list of requests the endpoint accepts after the colon.
	 */
	public static final String INVALID_ENDPOINT_DESC = "Invalid request for the endpoint.  This endpoint is only for the following requests:";
	public static final String NOT_IMPLEMENTED_CODE = "103"; // Feature not implemented yet
	public static final String NOT_IMPLEMENTED_DESC = "Feature NOT implemented yet.";
	public static final String INVALID_RESPONSE_CODE = "104"; // Unable to parse response XML
	public static final String INVALID_RESPONSE_DESC = "Unable to Parse Response XML.";
	public static final String COATCHECK_EXCEPTION_CODE = "105";
	/**
	 * Callers append the underlying exception message after the colon, and the same applies to the
	 * JMS description below.
	 */
	public static final String COATCHECK_EXCEPTION_DESC = "Unable to process request.  CoatCheck Exception:";
	public static final String JMS_EXCEPTION_CODE = "106";
	public static final String JMS_EXCEPTION_DESC = "Unable to process request.  JMS Exception:";
	
	
	/**
	 * This is a general code; the detail is carried in the extended status messages.
	 */
	public static final String ERROR_CODE = "200"; // General error, details in extended messages
	public static final String ERROR_DESC = "Error.  See Ext Messages";
	
	public static final String REQUEST_TIMED_OUT_CODE = "210";	// The service request timed out
	public static final String REQUEST_TIMED_OUT_DESC = "Service Request timed out.";
}
