/*
 * Keeps a caller-supplied map from participant ID to SDK shell and creates new shells configured
 * from LifeSdkProperties. getShell returns only a shell that is logged in, and it removes a stored
 * shell that is no longer logged in before throwing. removeShell refuses to drop a shell that is
 * still logged in. The map is used as given with no locking here, so concurrent use depends on the
 * map that is passed in.
 */
package com.cz.cgm.clickboxapi.common.service;

import com.cgm.life.client.Shell;
import com.cz.cgm.clickboxapi.common.exception.InstitutionNotLoggedInException;
import com.cz.cgm.clickboxapi.common.properties.LifeSdkProperties;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ShellService {

	private final LifeSdkProperties lifeSdkProperties;
	private final Map<String, Shell> shells;

	public ShellService(Map<String, Shell> shells, boolean isTestServer) {
		this.shells = shells;
		this.lifeSdkProperties = new LifeSdkProperties(isTestServer);
	}

	public Shell newShell(String lifeServer) {
		Shell shell = new Shell();
		shell.setAppId(
				lifeSdkProperties.getApplicationId(),
				lifeSdkProperties.getVersion(),
				lifeSdkProperties.getPlatform());
		shell.setLocale(lifeSdkProperties.getLocale());
		// A null server argument falls back to the configured host for the chosen environment.
		shell.setServer(lifeServer==null ? lifeSdkProperties.getLifeServer() : lifeServer);
		return shell;
	}

	public Shell getShell(String institutionId) {
		if (isShellAvailableAndLoggedIn(institutionId)) {
			return shells.get(institutionId);
		}
		else {
			// Removing the stale shell first means the next call finds nothing stored for this ID.
			if (isShellAvailable(institutionId)) {
				removeShell(institutionId);
			}
			throw new InstitutionNotLoggedInException(institutionId);
		}
	}

	public void addShell(Shell shell) {
		// Stores the shell under its participant ID, so later lookups by institution ID find it
		// only when the two values are equal.
		this.shells.put(shell.getLoginState().getParticipantId(), shell);
	}

	public void removeShell(String institutionId) {
		if (isShellAvailable(institutionId) && !isShellLoggedIn(institutionId)) {
			shells.remove(institutionId);
		} else {
			// Also thrown when nothing is stored for the ID, not only when the stored shell is
			// still logged in.
			throw new IllegalStateException(String.format("Cannot remove shell of yet logged-in institution. " +
							"First, logout the institution: %s",
					institutionId));
		}
	}

	public Collection<String> getLoggedInInstitutionIds() {
		// A live read-only view of the map's keys, which can include shells that are no longer
		// logged in until getShell removes them.
		return Collections.unmodifiableCollection(shells.keySet());
	}

	public boolean isShellAvailableAndLoggedIn(String institutionId) {
		return isShellAvailable(institutionId) && isShellLoggedIn(institutionId);
	}

	private boolean isShellAvailable(String institutionId) {
		return shells.containsKey(institutionId);
	}

	private boolean isShellLoggedIn(String institutionId) {
		return shells.get(institutionId).isLoggedIn();
	}

}
