/*
 * Fixed settings that ShellService applies to each new SDK shell: application identity, version,
 * platform, locale and the LIFE server host. Only the host depends on the test flag; every other
 * value is the same for both environments.
 */
package com.cz.cgm.clickboxapi.common.properties;

public class LifeSdkProperties {

	/**
	 * Shell - App ID
	 */
	private final String applicationId;
	private final String version;
	private final String platform;

	/**
	 * Shell - Setting Locale
	 */
	private final String locale;

	/**
	 * CGM LIFE Server Settings
	 */
	private final String lifeServer;


	public LifeSdkProperties(boolean isTestServer) {
		this.applicationId = "<APPLICATION_ID>";
		this.version = "1.0";
		this.platform = "Java";
		this.locale = "cs_CZ";
		// A bare host name with no scheme or path, unlike the full URLs held by
		// ClickboxProperties.
		this.lifeServer = isTestServer ? "dev.health.example" : "cz.health.example";
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getVersion() {
		return version;
	}

	public String getPlatform() {
		return platform;
	}

	public String getLocale() {
		return locale;
	}

	public String getLifeServer() {
		return lifeServer;
	}
}
