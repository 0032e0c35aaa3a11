/*
 * Fixed defaults, map keys, status codes and settings for building and reading content-service
 * requests and replies. Status codes and descriptions come in pairs, and every code is a String.
 * P8_DATE_MASKS holds 16 month-first date patterns: each mixes dash or slash separators, one- or
 * two-digit month and day, and two- or four-digit years.
 */
package com.aldalia.cms.client.constants;

public class ServiceConstants {
	public static final String DEFAULT_LANG_PREF_ENG = "ENG";
	public static final String DEFAULT_PASS_ENCRYPTION_TYPE = "NONE";
	public static final String DEFAULT_CLIENT_APP_VERSION = "1";
	public static final String DEFAULT_MAX_RESULTS = "200";
	/**
	 * 7,340,032 is 7 × 1024 × 1024, so the 7 MB in the trailing note means binary megabytes.
	 */
	public static final int DEFAULT_COATCHECK_SIZE = 7340032;	// 7 MB
	public static final int DEFAULT_REPLY_TIMEOUT = 60000;	// time to wait for a reply before timeout
	public static final String KEY_STATUS_CD = "statusCd";
	public static final String KEY_STATUS_DESC = "statusDesc";
	/**
	 * SearchRequest(double) tests this with ==, so callers should pass this constant itself; a
	 * separately computed double that only prints as 2.1 may not match.
	 */
	public static final double SEARCH_DOMAIN_QUERY = 2.1;
	public static final String KEY_DOMAIN = "domain";
	public static final String KEY_MAX_RESULTS = "maxResults";
	public static final String KEY_SEARCH_EXPRESSION = "expression";
	
	/**
	 * Codes are Strings, so compare them with equals rather than ==; success is "500", while the
	 * error codes here and in ErrorConstants are in the 100 and 200 ranges.
	 */
	public static final String SUCCESS_CODE = "500";
	public static final String SUCCESS_DESC = "Success";
	public static final String UNKNOWN_CODE = "201";
	public static final String UNKNOWN_DESC = "Unknown Error.";
	public static final String VENICEBRIDGE_EXCEPTION_CODE = "215";
	public static final String VENICEBRIDGE_EXCEPTION_DESC = "CMIS Exception. ";
	public static final String MISSING_ITEM_CODE = "209";
	public static final String MISSING_ITEM_DESC = "The requested item type is not in the repository.";
	public static final String VERSION_NOT_FOUND_CODE = "214";
	public static final String VERSION_NOT_FOUND_DESC = "The requested item type version is not in the repository.";
	public static final String DOCUMENT_STREAM_NOT_FOUND_DESC = "No contentstream found for the document with ID provided.";
	public static final String INVALID_CONTENT_CODE = "206";
	public static final String INVALID_CONTENT_DESC = "Invalid Content ID provided.";

	/**
	 * A single tilde, so any value joined with it must not itself contain a tilde.
	 */
	public static final String MULTI_VALUE_DELIMITER = "~";
	public static final String ECM_LOAD_STAGE_FOLDER = "/ECMLoadStageFolder";
	// P8 Date Masks
	public static final String[] P8_DATE_MASKS = new String[] { "MM-dd-yy", "M-dd-yy", "MM-dd-yyyy", "M-dd-yyyy",
			"MM/dd/yy", "M/dd/yy", "MM/dd/yyyy", "M/dd/yyyy", "MM-d-yy", "M-d-yy", "MM-d-yyyy", "M-d-yyyy", "MM/d/yy",
			"M/d/yy", "MM/d/yyyy", "M/d/yyyy" };
	/**
	 * A whole number of hours; Pacific Standard Time is eight hours behind GMT.
	 */
	public static final int PST_GMT_OFFSET = 8;
	// Repositories
	public static final String VIKING_REPO = "VIK";
}
