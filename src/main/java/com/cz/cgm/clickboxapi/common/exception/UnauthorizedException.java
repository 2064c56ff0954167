/*
 * Keeps the underlying cause; LifeSdkService throws it when the SDK rejects an institution login.
 */
package com.cz.cgm.clickboxapi.common.exception;

public class UnauthorizedException extends ClickboxException {

	public UnauthorizedException(String message, Throwable cause, String... stringParameters) {
		super(message, cause, stringParameters);
	}

}
