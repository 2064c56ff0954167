/*
 * Holds the Clickbox REST addresses as string constants: production and test base URLs for the
 * Clickbox service and for the separate secure file transfer service, plus endpoint paths grouped
 * by HTTP method and controller. Every path starts with a slash, so it joins directly onto a base
 * URL that has no trailing slash. Paths containing %s take their values through String.format,
 * filled in the order the placeholders appear, and the other paths are used unchanged.
 */
package com.cz.cgm.clickboxapi.api;

public class ClickboxRestApiUrls {

	// web server base url
	public static final String REST_PROD_baseUrl = "https://mailbox.vendor.example/clickbox/rest";
	/**
	 * The test base URL differs from the production one only in its host, so switching
	 * environments means choosing the other constant of the pair.
	 */
	public static final String REST_TEST_baseUrl = "https://mailbox-test.vendor.example/clickbox/rest";

	// web secure file transfer base url
	public static final String REST_PROD_secureFileTransferUrl = "https://mailbox.vendor.example/securefiletransfer/rest/service";
	/**
	 * The secure file transfer service has its own base path, so its endpoints must not be joined
	 * onto the Clickbox REST base URL.
	 */
	public static final String REST_TEST_secureFileTransferUrl = "https://mailbox-test.vendor.example/securefiletransfer/rest/service";

	// Mail controller
	public static final String GET_MAILS = "/mail/mails/%s";
	public static final String GET_MAIL_NEW = "/mail/new";
	public static final String GET_MAIL_ALL_NEW = "/mail/all-new";
	/**
	 * Same path as POST_MAIL_STATUS, so only the HTTP method tells the two requests apart.
	 */
	public static final String GET_MAIL_STATUS = "/mail/status";
	public static final String GET_MAIL_MAILBOX_SIZE = "/mail/mailbox-size";
	public static final String GET_MAIL_INBOX = "/mail/inbox";
	public static final String GET_MAIL_OUTBOX = "/mail/outbox";
	public static final String GET_MAIL_TRASH = "/mail/trash";

	// Contact controller
	public static final String GET_CONTACT = "/contact/%s";
	public static final String GET_CONTACT_USER_CONTACTS = "/contact/user-contacts";

	// PKI controller
	public static final String GET_PKI_SESSION_KEY = "/pki/session-key";
	/**
	 * Takes one value for its single placeholder.
	 */
	public static final String GET_PKI_WORKING_CREDENTIAL_PUBLIC_KEY = "/pki/working-credential-public-key/%s";

	// Download
	public static final String GET_DOWNLOADS3 = "/downloadS3/securemailclient/%s/%s/%s";

	// Authentication controller
	public static final String GET_AUTHENTICATION_LOGIN_INFORMATION = "/authentication/login-information/%s";

	// Registration controller
	public static final String GET_REGISTRATION_EXIST_CLAIM = "/registration/exist-claim/%s";

	// Configuration controller
	public static final String GET_CONFIGURATION_DOMAIN_NAMES = "/configuration/domain-names";

	// User controller
	public static final String GET_USER_CLICKBOX_PROPERTY_ALL = "/user/clickbox-property/all";
	/**
	 * Shared by the GET, POST and PUT property constants; the DELETE variant adds one placeholder
	 * after this path.
	 */
	public static final String GET_USER_CLICKBOX_PROPERTY = "/user/clickbox-property";
	/**
	 * Needs one format argument for its placeholder.
	 */
	public static final String GET_USER_EXISTS_INSTITUTION = "/user/exists-institution/%s";

	// POST urls
	// Authentication controller
	public static final String POST_AUTHENTICATION_LOGIN_LIFE_USER = "/authentication/login-life-user";
	public static final String POST_AUTHENTICATION_UPLOAD_SINGLE_SIGN_ON = "/authentication/upload-single-sign-on";

	// Configuration controller
	public static final String POST_CONFIGURATION_EMAIL_ADDRESS = "/configuration/email-address";
	public static final String POST_CONFIGURATION_ACTIVATE = "/configuration/activate";

	// Mail controller
	public static final String POST_MAIL = "/mail";
	/**
	 * Identical to GET_MAIL_STATUS; the request method alone selects the operation.
	 */
	public static final String POST_MAIL_STATUS = "/mail/status";

	// PKI controller
	public static final String POST_PKI_SESSION_KEY = "/pki/session-key";
	/**
	 * Sits beside POST_PKI_SESSION_KEY under the same controller prefix but has a different final
	 * segment.
	 */
	public static final String POST_PKI_CACHED_KEY = "/pki/cached-key";

	// Upload
	public static final String POST_UPLOADS3 = "/uploadS3/securemailclient/%s/%s/SecureMailClient";

	// User controller
	public static final String POST_USER_CLICKBOX_PROPERTY = "/user/clickbox-property";

	// PUT urls
	// User controller
	public static final String PUT_USER_CLICKBOX_PROPERTY = "/user/clickbox-property";

	// DELETE urls
	// User controller
	public static final String DELETE_USER_CLICKBOX_PROPERTY = "/user/clickbox-property/%s";

	// Mail controller
	public static final String DELETE_MAIL = "/mail";

}
