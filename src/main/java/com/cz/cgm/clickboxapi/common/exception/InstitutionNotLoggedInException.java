/*
 * Thrown by ShellService.getShell when no logged-in shell is stored for an ID, and its message
 * names that ID.
 */
package com.cz.cgm.clickboxapi.common.exception;

public class InstitutionNotLoggedInException extends ClickboxException {

	public InstitutionNotLoggedInException(String institutionId) {
		super("No institution logged-in for institution ID: %s", institutionId);
	}

}
