/*
 * Client for the Nevil communication center REST API. Each public call builds a RestApiOperation
 * with its HTTP method, path, query or path parameters, headers and response type, and hands it to
 * the inherited exchangeEntityNCC, or to exchangeEntityAttachmentsNCC for uploads. getNCCBaseUrl
 * picks the test or production host from the isTestServer flag. The HTTP Basic Authorization value
 * is computed once in the constructor from one of two built-in credential pairs and kept in NCCBA,
 * which every request except moduleAlive sends. Uploads take two steps: createHttpEntityForUpload
 * builds the multipart entity, then deposit sends it.
 */
package com.cz.cgm.clickboxapi.nevil;

import com.cz.cgm.clickboxapi.nevil.dto.DataResponses;
import com.cz.cgm.clickboxapi.nevil.dto.DepositDataRequest;
import com.cz.cgm.clickboxapi.nevil.dto.FetchDataRequest;
import com.cz.cgm.clickboxapi.nevil.dto.FetchDataResponse;
import com.cz.cgm.clickboxapi.nevil.dto.LifeActivationKeyDto;
import com.cz.cgm.clickboxapi.nevil.dto.LifeActivationKeyStatusReport;
import com.cz.cgm.clickboxapi.nevil.dto.StoredDataSnapshots;
import com.cz.cgm.clickboxapi.restapi.RestApi;
import com.cz.cgm.clickboxapi.restapi.util.RestApiOperation;

import java.util.Base64;
import java.util.Objects;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.ATTACHMENT_FILES;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.CUSTOMER_DATA;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.DATA_RESPONSES;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.DEPOSIT;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.FETCH;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.FETCH_SNAPSHOTS;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.GET_ACTIVATIONKEY;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.GET_ACTIVATIONKEY_STATUS_REPORT;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.MODULE_ALIVE;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.PATCH_ACTIVATIONKEY;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.SERVER_PROD;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.SERVER_STATUS;
import static com.cz.cgm.clickboxapi.nevil.NevilCCRestApiUrls.SERVER_TEST;

public class NevilCCRestApiService extends RestApi {

    /**
     * Base64-encoded user and password of the pair that getAuthorization uses when isG3 is false.
     */
    private static final String NCCUS = "Y2dtU2VydmVy";
    private static final String NCCPA = "anE5bDExeGUxcg==";

    /**
     * Same encoding, for the pair used when isG3 is true.
     */
    private static final String NCCUSG3 = "bWVkaXN0YXI=";
    private static final String NCCPAG3 = "dGswa3lsNHpxbg==";
    /**
     * Complete Authorization header value, fixed at construction; switching to the other
     * credential pair needs a new instance.
     */
    private final String NCCBA;

    /**
     * Decodes the selected user and password, joins them as user:password and Base64-encodes the
     * result again, giving the standard form "Basic " followed by base64(user:password). Both the
     * String construction and getBytes use the platform default charset.
     */
    private String getAuthorization(boolean isG3) {
        final String us = new String(Base64.getDecoder().decode(isG3 ? NCCUSG3 : NCCUS));
        final String pa = new String(Base64.getDecoder().decode(isG3 ? NCCPAG3 : NCCPA));
        final String ba = us + ":" + pa;
        return "Basic " + Base64.getEncoder().encodeToString(ba.getBytes());
    }

    public NevilCCRestApiService(final boolean isTestServer, final String centralServer, final RestTemplate restTemplate, final boolean isG3) {
        super(isTestServer, centralServer, restTemplate);
        // Set in the constructor because it depends on isG3, which is not kept as a field.
        NCCBA = getAuthorization(isG3);
    }

    @Override
    protected String getBaseUrl(final boolean isTestServer) {
        return null;
    }

    @Override
    protected String getSecureFileTransferUrl(boolean isTestServer) {
        return null;
    }

    @Override
    protected String getNCCBaseUrl(boolean isTestServer) {
        return isTestServer ? SERVER_TEST : SERVER_PROD;
    }

    public ResponseEntity<String> serverStatus() {

        return exchangeEntityNCC(
                RestApiOperation.<String>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .url(SERVER_STATUS)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * The only call here that sends no Authorization header.
     */
    public ResponseEntity<String> moduleAlive() {

        return exchangeEntityNCC(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .url(MODULE_ALIVE)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Only the DTO's sapId, aisType and cgmNumber are sent, each as a query parameter; the
     * response body is mapped into a new LifeActivationKeyDto.
     */
    public ResponseEntity<LifeActivationKeyDto> getActivationKey(final LifeActivationKeyDto lifeActivationKeyDto) {

        return exchangeEntityNCC(
                RestApiOperation.<LifeActivationKeyDto>builder()
                        .requestParam("sapId", lifeActivationKeyDto.getSapId())
                        .requestParam("aisType", lifeActivationKeyDto.getAisType())
                        .requestParam("cgmNumber", lifeActivationKeyDto.getCgmNumber())
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .url(GET_ACTIVATIONKEY)
                        .responseType(LifeActivationKeyDto.class)
                        .build()
        );
    }

    public ResponseEntity<LifeActivationKeyStatusReport> getActivationKeyStatusReport() {

        return exchangeEntityNCC(
                RestApiOperation.<LifeActivationKeyStatusReport>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .url(GET_ACTIVATIONKEY_STATUS_REPORT)
                        .responseType(LifeActivationKeyStatusReport.class)
                        .build()
        );
    }

    /**
     * The DTO's lifeActivationKey fills the {lifeActivationKey} segment of the path; the PATCH
     * carries no body, and the reply is returned as plain text.
     */
    public ResponseEntity<String> confirmActivationKey(final LifeActivationKeyDto lifeActivationKeyDto) {

        return exchangeEntityNCC(
                RestApiOperation.<String>builder()
                        .pathVariable("lifeActivationKey", lifeActivationKeyDto.getLifeActivationKey())
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.PATCH)
                        .url(PATCH_ACTIVATIONKEY)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Expects the entity built by createHttpEntityForUpload and passes it unchanged next to the
     * operation, whose Authorization header repeats the one already set on that entity.
     */
    public ResponseEntity<String> deposit(HttpEntity<MultiValueMap<String, Object>> requestEntity) {

        return exchangeEntityAttachmentsNCC(
                RestApiOperation.<String>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.PUT)
                        .url(DEPOSIT)
                        .responseType(String.class)
                        .build(),
                requestEntity
        );
    }

    /**
     * The FetchDataRequest travels as the body of a PUT, and the reply is mapped into
     * FetchDataResponse.
     */
    public ResponseEntity<FetchDataResponse> fetch(FetchDataRequest fetchDataRequest) {

        return exchangeEntityNCC(
                RestApiOperation.<FetchDataResponse>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.PUT)
                        .url(FETCH)
                        .requestBody(fetchDataRequest)
                        .responseType(FetchDataResponse.class)
                        .build()
        );
    }

    /**
     * Both sapId and dataType go out as query parameters on a GET.
     */
    public ResponseEntity<StoredDataSnapshots> fetchSnapshots(final String sapId, final String dataType) {

        return exchangeEntityNCC(
                RestApiOperation.<StoredDataSnapshots>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .requestParam("sapId", sapId)
                        .requestParam("dataType", dataType)
                        .url(FETCH_SNAPSHOTS)
                        .responseType(StoredDataSnapshots.class)
                        .build()
        );
    }

    public ResponseEntity<DataResponses> dataResponses(final String sapId) {

        return exchangeEntityNCC(
                RestApiOperation.<DataResponses>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .requestParam("sapId", sapId)
                        .url(DATA_RESPONSES)
                        .responseType(DataResponses.class)
                        .build()
        );
    }

    public ResponseEntity<Resource> attachmentFiles(final String sapId, final String guid) {

        return exchangeEntityNCC(
                RestApiOperation.<Resource>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Accept", "*/*")
                        .requestParam("sapId", sapId)
                        .requestParam("guid", guid)
                        .url(ATTACHMENT_FILES)
                        .responseType(Resource.class)
                        .build()
        );
    }

    /**
     * The types array is joined into one comma-separated parameter, so {"A","B"} becomes
     * types=A,B. An empty array gives an empty value, and a null array makes String.join throw
     * before any request is sent.
     */
    public ResponseEntity<String>customerData(final String corporateAccountSapId, final String[]types) {

        return exchangeEntityNCC(
                RestApiOperation.<String>builder()
                        .httpHeader("Authorization", NCCBA)
                        .httpMethod(HttpMethod.GET)
                        .requestParam("corporateAccountSapId", corporateAccountSapId)
                        .requestParam("types", String.join(",", types))
                        .url(CUSTOMER_DATA)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Builds a multipart/form-data entity with a file part and a request part. Accept and
     * Authorization are set on the outer headers, so the result can go straight to deposit.
     */
    public HttpEntity createHttpEntityForUpload(final DepositDataRequest dataRequest, final String fileName, final byte[] fileContent) {

        HttpHeaders reqHeaders = new HttpHeaders();
        reqHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
        reqHeaders.set("Accept", "application/json");
        reqHeaders.set("Authorization", NCCBA);
        MultiValueMap<String, Object> reqBody = new LinkedMultiValueMap<String, Object>();

        // When content is present, the file part gets its own Content-Disposition header; for
        // fileName "a.pdf" it reads form-data; name="file"; filename="a.pdf".
        if (Objects.nonNull(fileContent)) {
            MultiValueMap<String, String> fileHeaders = new LinkedMultiValueMap<String, String>();
            StringBuilder contentDisposition = new StringBuilder();
            contentDisposition.append("form-data").append("; ");
            contentDisposition.append("name=").append('\"').append("file").append('\"').append("; ");
            contentDisposition.append("filename=").append('\"').append(fileName).append('\"');
            fileHeaders.add("Content-Disposition", contentDisposition.toString());
            HttpEntity<byte[]> fileEntity = new HttpEntity<byte[]>(fileContent, fileHeaders);
            reqBody.add("file", fileEntity);
        } else {
            // Without content, the file key is still added, with a null value, so the body always
            // carries both keys.
            reqBody.add("file", null);
        }

        // The request DTO becomes its own part, and the RestTemplate's message converters decide
        // how it is written.
        reqBody.add("request", dataRequest);

        return new HttpEntity<>(reqBody, reqHeaders);
    }
}
