/*
 * Checked exception for EM4C web errors, optionally wrapping the failure that caused it.
 */
package com.esri.em4c.webserver;

public class EM4CWebException extends Exception {

	private static final long serialVersionUID = 1L;

	public EM4CWebException(String message) {
		super(message);
	}

	public EM4CWebException(String message, Throwable cause) {
		super(message, cause);
	}
}
