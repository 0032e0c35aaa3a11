package com.usg.coatcheck.exception;

/**
 * Stand-in for the CoatCheck client's exception, which no registry serves: any failure to check
 * an item in or out.
 */
public class CoatCheckException extends Exception {

	private static final long serialVersionUID = 1L;

	public CoatCheckException(String message) {
		super(message);
	}

	public CoatCheckException(String message, Throwable cause) {
		super(message, cause);
	}
}
