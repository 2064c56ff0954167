/*
 * Holds the host URLs and the path templates for the Nevil communication center endpoints.
 * NevilCCRestApiService picks SERVER_TEST or SERVER_PROD by its test flag and gives each operation
 * one of the paths. The {lifeActivationKey} segment of PATCH_ACTIVATIONKEY is filled from the
 * operation's path variable of that name.
 */
package com.cz.cgm.clickboxapi.nevil;

public class NevilCCRestApiUrls {

    public static final String BaseUrl = "https://127.0.0.1:12343/ncc";

    public static final String SERVER_TEST = "https://10.184.39.29:12999/nevil-communication-center-dev";
    public static final String SERVER_PROD = "https://central-hub.example";

    public static final String MODULE_ALIVE = "/module-alive";
    public static final String GET_ACTIVATIONKEY = "/life/activation-key";
    public static final String GET_ACTIVATIONKEY_STATUS_REPORT = "/life/activation-key/status-report";
    public static final String PATCH_ACTIVATIONKEY = "/life/activation-key/{lifeActivationKey}/confirm-assignment";

    public static final String SERVER_STATUS = "/server/status";

    /**
     * Both deposit and fetch use PUT, on these two sibling paths.
     */
    public static final String DEPOSIT = "/data-storage/data-request/deposit";
    public static final String FETCH = "/data-storage/data-request/fetch";
    public static final String FETCH_SNAPSHOTS = "/data-storage/data-request/fetch-snapshots";
    public static final String DATA_RESPONSES = "/data-storage/data-responses";
    public static final String ATTACHMENT_FILES = "/data-storage/data-response/attachment-files";

    public static final String CUSTOMER_DATA = "/customer-data";
}
