/*
 * Chooses the Clickbox server root URL from a single flag at construction: the test host when the
 * flag is true and the production host otherwise. Unlike the URL constants, this root has no /rest
 * suffix, and neither value can change afterwards.
 */
package com.cz.cgm.clickboxapi.common.properties;

public class ClickboxProperties {

	/**
	 * ClickBox Server
	 */
	private final String clickboxServer;

	/**
	 * Enable to use testing servers
	 */
	private final boolean isTestServer;


	public ClickboxProperties(boolean isTestServer) {
		this.isTestServer = isTestServer;
		this.clickboxServer = isTestServer ? "https://mailbox-test.vendor.example/clickbox" : "https://mailbox.vendor.example/clickbox";
	}

	public String getClickboxServer() {
		return clickboxServer;
	}

	public boolean isTestServer() {
		return isTestServer;
	}
}
