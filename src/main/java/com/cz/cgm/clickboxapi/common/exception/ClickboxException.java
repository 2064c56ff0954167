/*
 * Unchecked base exception that builds its message with String.format, so each %s in the message
 * takes the next string parameter in order, optionally keeping a cause.
 */
package com.cz.cgm.clickboxapi.common.exception;

public class ClickboxException extends RuntimeException {

	public ClickboxException(String message, String... stringParameters) {
		super(String.format(message, stringParameters));
	}

	public ClickboxException(String message, Throwable cause, String... stringParameters) {
		super(String.format(message, stringParameters), cause);
	}

}
