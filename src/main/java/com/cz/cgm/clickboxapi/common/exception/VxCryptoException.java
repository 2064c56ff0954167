/*
 * The message still goes through String.format with no arguments, so a literal percent sign must
 * be written as %%.
 */
package com.cz.cgm.clickboxapi.common.exception;

public class VxCryptoException extends ClickboxException {

	public VxCryptoException(String message) {
		super(message);
	}

}
