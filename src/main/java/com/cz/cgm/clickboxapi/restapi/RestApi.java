/*
 * Sends typed REST operations either straight to a subclass-supplied base URL or, when a central
 * server is configured, relayed through that server's fixed endpoint. Each exchange method checks
 * centralServer and picks one of the two paths. The direct path builds the target URI with uri()
 * and, except for attachments, the headers with requestEntity(). The relay path puts the real
 * target URL in X-CGM-REQUEST and the response class name in X-CGM-RESPONSE-TYPE, moves the
 * operation's own Authorization into X-CGM-AUTHORIZATION, and authenticates to the central server
 * with AuthHeaders.getAuthToken(). Subclasses supply the three base URLs, each chosen by
 * isTestServer.
 */
package com.cz.cgm.clickboxapi.restapi;

import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.cz.cgm.clickboxapi.restapi.util.AuthHeaders;
import com.cz.cgm.clickboxapi.restapi.util.RestApiOperation;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class RestApi {


    /**
     * Set once at construction and used for every call, whether direct or relayed.
     */
    private final RestTemplate restTemplate;

    /**
     * Passed to every abstract URL getter, so one instance always targets the same server variant.
     */
    private final boolean isTestServer;

    /**
     * Null means direct calls. Only the three-argument constructor can set it, so instances built
     * with the other constructors never relay.
     */
    private URI centralServer;

    /**
     * Uses a RestTemplate with the library's default request factory, so no proxy and no explicit
     * timeouts.
     */
    public RestApi(boolean isTestServer) {
        this.isTestServer = isTestServer;
        this.restTemplate = new RestTemplate();
    }

    /**
     * proxyConfig must not be null, because createRestWithProxy calls equals on it. An empty
     * string means no proxy.
     */
    public RestApi(boolean isTestServer, String proxyConfig) {
        this.isTestServer = isTestServer;
        this.restTemplate = createRestWithProxy(proxyConfig);
    }

    public RestApi(boolean isTestServer, String centralServer, RestTemplate restTemplate) {
        this.isTestServer = isTestServer;
        this.restTemplate = restTemplate;
        // A null or empty centralServer leaves the field null, which means direct mode. Any other
        // value becomes that base plus /clickbox/central-request, and the relay methods append
        // suffixes such as -put or -file to it.
        if (Objects.nonNull(centralServer)) {
            // when set, all requests are relayed through the central server
            this.centralServer = centralServer.equals("") ? null : URI.create(centralServer + "/clickbox/central-request").normalize();
        }
    }

    /**
     * Both timeouts are 60000 ms, which is 60 seconds. Only the host and port of the proxy URI are
     * used. The URI needs an explicit port: without one getPort() returns -1, which
     * InetSocketAddress rejects with IllegalArgumentException.
     */
    public static RestTemplate createRestWithProxy(String proxyConfig) {
        SimpleClientHttpRequestFactory requestFactory= new SimpleClientHttpRequestFactory();
        requestFactory.setReadTimeout(60000);
        requestFactory.setConnectTimeout(60000);
        try {
            if (!proxyConfig.equals("")) {
                URI uri = new URI(proxyConfig);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(uri.getHost(), uri.getPort()));
                requestFactory.setProxy(proxy);
            }
            return new RestTemplate(requestFactory);
        } catch (URISyntaxException exception) {
            // A malformed proxy URI surfaces as a ClickboxException that carries only the parser's
            // message.
            throw new ClickboxException(exception.getMessage());
        }
    }

    /**
     * Returns just the response body. Status and headers are dropped in both modes.
     */
    protected <R> R exchange(RestApiOperation<R> restApiOperation) {
        try {
            if (Objects.nonNull(this.centralServer)) {
                return exchangeToCentralServer(restApiOperation);
            } else {
                return restTemplate.exchange(uri(restApiOperation, getBaseUrl(isTestServer)), restApiOperation.getHttpMethod(), requestEntity(restApiOperation), restApiOperation.getResponseType())
                        .getBody();
            }
        } catch (HttpServerErrorException serverError) {
            // Only 5xx errors are caught here. The server's response body fills the %s in the
            // message. Client errors and I/O failures propagate unchanged.
            throw new ClickboxException("Error while calling REST API: %s", serverError, serverError.getResponseBodyAsString());
        }
    }

    /**
     * Returns the full ResponseEntity. The null passed to the relay tells it to fall back to
     * getBaseUrl for the X-CGM-REQUEST target.
     */
    protected <R> ResponseEntity<R> exchangeEntity(RestApiOperation<R> restApiOperation) {
        try {
            if (Objects.nonNull(this.centralServer)) {
                return exchangeEntityToCentralServer(restApiOperation, null);
            } else {
                return restTemplate.exchange(uri(restApiOperation, getBaseUrl(isTestServer)), restApiOperation.getHttpMethod(), requestEntity(restApiOperation), restApiOperation.getResponseType());
            }
        } catch (HttpServerErrorException serverError) {
            throw new ClickboxException("Error while calling REST API: %s", serverError, serverError.getResponseBodyAsString());
        }
    }

    /**
     * Same as exchangeEntity, but the target is the NCC base URL in both the direct and the
     * relayed case.
     */
    protected <R> ResponseEntity<R> exchangeEntityNCC(RestApiOperation<R> restApiOperation) {
        try {
            if (Objects.nonNull(this.centralServer)) {
                return exchangeEntityToCentralServer(restApiOperation, getNCCBaseUrl(isTestServer));
            } else {
                return restTemplate.exchange(uri(restApiOperation, getNCCBaseUrl(isTestServer)), restApiOperation.getHttpMethod(), requestEntity(restApiOperation), restApiOperation.getResponseType());
            }
        } catch (HttpServerErrorException serverError) {
            throw new ClickboxException("Error while calling REST API: %s", serverError, serverError.getResponseBodyAsString());
        }
    }

    /**
     * The caller's entity, such as a multipart body, is sent as it is. No JSON headers or
     * operation headers are added on the direct path, and the target is the secure file transfer
     * URL.
     */
    @SuppressWarnings("unchecked")
    protected <R> ResponseEntity<R> exchangeEntityAttachments(RestApiOperation<R> restApiOperation, HttpEntity httpRequestEntity) {
        try {
            if (Objects.nonNull(this.centralServer)) {
                return exchangeEntityAttachmentsToCentralServer(restApiOperation, httpRequestEntity, null);
            } else {
                return restTemplate.exchange(uri(restApiOperation, getSecureFileTransferUrl(isTestServer)), restApiOperation.getHttpMethod(), httpRequestEntity, restApiOperation.getResponseType());
            }
        } catch (HttpServerErrorException serverError) {
            throw new ClickboxException("Error while calling REST API: %s", serverError, serverError.getResponseBodyAsString());
        }
    }

    /**
     * NCC counterpart of exchangeEntityAttachments: the caller's entity is used unchanged and the
     * target is the NCC base URL.
     */
    @SuppressWarnings("unchecked")
    protected <R> ResponseEntity<R> exchangeEntityAttachmentsNCC(RestApiOperation<R> restApiOperation, HttpEntity httpRequestEntity) {
        try {
            if (Objects.nonNull(this.centralServer)) {
                return exchangeEntityAttachmentsToCentralServer(restApiOperation, httpRequestEntity, getNCCBaseUrl(isTestServer));
            } else {
                return restTemplate.exchange(uri(restApiOperation, getNCCBaseUrl(isTestServer)), restApiOperation.getHttpMethod(), httpRequestEntity, restApiOperation.getResponseType());
            }
        } catch (HttpServerErrorException serverError) {
            throw new ClickboxException("Error while calling REST API: %s", serverError, serverError.getResponseBodyAsString());
        }
    }

    /**
     * Forces JSON for Accept and Content-Type, then adds only the first value of each operation
     * header. A null header map adds nothing. The body comes from the operation and may be
     * whatever it returns.
     */
    protected HttpEntity requestEntity(RestApiOperation restApiOperation) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, String> relevantHttpHeaders = restApiOperation.relevantHttpHeaders();
        if (Objects.nonNull(relevantHttpHeaders)) {
            for (String header : relevantHttpHeaders.keySet()) {
                httpHeaders.add(header, relevantHttpHeaders.getFirst(header));
            }
        }
        return new HttpEntity(restApiOperation.getRequestBody(), httpHeaders);
    }

    protected <R> R exchangeToCentralServer(RestApiOperation<R> restApiOperation) {

        // The relayed call is always sent as JSON, whatever the target expects.
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.set("X-CGM-REQUEST", uri(restApiOperation, getBaseUrl(isTestServer)).toString());
        httpHeaders.set("X-CGM-RESPONSE-TYPE", restApiOperation.getResponseType().getName());

        // the target's own authorization is relayed separately, the central server gets its own token
        MultiValueMap<String, String> relevantHttpHeaders = restApiOperation.relevantHttpHeaders();
        if (Objects.nonNull(relevantHttpHeaders)) {
            for (String header : relevantHttpHeaders.keySet()) {
                if (header.equals(HttpHeaders.AUTHORIZATION)) {
                    httpHeaders.set("X-CGM-AUTHORIZATION", relevantHttpHeaders.getFirst(header));
                } else {
                    // Non-auth headers are copied with all their values. put replaces any existing
                    // entry, so an operation header can override the JSON Accept or Content-Type
                    // set above.
                    httpHeaders.put(header, relevantHttpHeaders.get(header));
                }
            }
        }
        // Set after the loop so that operation headers cannot redirect Host or replace the central
        // server's token.
        httpHeaders.set("Host", this.centralServer.getHost());
        httpHeaders.set("Authorization", AuthHeaders.getAuthToken());

        // The HTTP method is kept as it is here. Unlike exchangeEntityToCentralServer, this method
        // does not rewrite PUT.
        RequestEntity requestEntity = new RequestEntity(restApiOperation.getRequestBody(), httpHeaders, restApiOperation.getHttpMethod(),
                this.centralServer, restApiOperation.getResponseType());

        return restTemplate.exchange(requestEntity, restApiOperation.getResponseType()).getBody();
    }

    /**
     * When nccBaseUrl is null the relayed target is built from getBaseUrl. Otherwise the NCC base
     * is used.
     */
    protected <R> ResponseEntity<R> exchangeEntityToCentralServer(RestApiOperation<R> restApiOperation, String nccBaseUrl) {

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.set("X-CGM-REQUEST", uri(restApiOperation, Objects.nonNull(nccBaseUrl) ? nccBaseUrl : getBaseUrl(isTestServer)).toString());
        httpHeaders.set("X-CGM-RESPONSE-TYPE", restApiOperation.getResponseType().getName());

        MultiValueMap<String, String> relevantHttpHeaders = restApiOperation.relevantHttpHeaders();
        if (Objects.nonNull(relevantHttpHeaders)) {
            for (String header : relevantHttpHeaders.keySet()) {
                if (header.equals(HttpHeaders.AUTHORIZATION)) {
                    httpHeaders.set("X-CGM-AUTHORIZATION", relevantHttpHeaders.getFirst(header));
                } else {
                    httpHeaders.put(header, relevantHttpHeaders.get(header));
                }
            }
        }
        httpHeaders.set("Host", this.centralServer.getHost());
        httpHeaders.set("Authorization", AuthHeaders.getAuthToken());

        // PUT requests are sent as POST to a dedicated "-put" endpoint
        String centralUri = restApiOperation.getHttpMethod().equals(HttpMethod.PUT) ? this.centralServer + "-put" : String.valueOf(this.centralServer);

        // For example, a PUT becomes a POST to the central URI plus -put. GET, POST and DELETE
        // keep their method and go to the plain central URI.
        RequestEntity requestEntity = new RequestEntity(restApiOperation.getRequestBody(), httpHeaders, restApiOperation.getHttpMethod().equals(HttpMethod.PUT) ? HttpMethod.POST : restApiOperation.getHttpMethod(),
                URI.create(centralUri), restApiOperation.getResponseType());

        return restTemplate.exchange(requestEntity, restApiOperation.getResponseType());
    }

    /**
     * Starts from the caller's entity headers, so its multipart Content-Type survives. Operation
     * headers are copied with put, including Authorization. The later set of Authorization then
     * replaces it with the central token, so the operation's own value reaches the target only
     * through X-CGM-AUTHORIZATION.
     */
    @SuppressWarnings("unchecked")
    protected <R> ResponseEntity<R> exchangeEntityAttachmentsToCentralServer(RestApiOperation<R> restApiOperation, HttpEntity httpRequestEntity, String nccBaseUrl) {

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.putAll(httpRequestEntity.getHeaders());
        httpHeaders.set("X-CGM-REQUEST", uri(restApiOperation, Objects.nonNull(nccBaseUrl) ? nccBaseUrl : getSecureFileTransferUrl(isTestServer)).toString());
        httpHeaders.set("X-CGM-RESPONSE-TYPE", restApiOperation.getResponseType().getName());

        MultiValueMap<String, String> relevantHttpHeaders = restApiOperation.relevantHttpHeaders();
        if (Objects.nonNull(relevantHttpHeaders)) {
            for (String header : relevantHttpHeaders.keySet()) {
                httpHeaders.put(header, relevantHttpHeaders.get(header));
                if (header.equals(HttpHeaders.AUTHORIZATION)) {
                    httpHeaders.set("X-CGM-AUTHORIZATION", relevantHttpHeaders.getFirst(header));
                }
            }
        }
        httpHeaders.set("Host", this.centralServer.getHost());
        httpHeaders.set("Authorization", AuthHeaders.getAuthToken());

        // Attachments use separate endpoints: -file-put for PUT, which is then sent as POST, and
        // -file for every other method.
        String centralUri = restApiOperation.getHttpMethod().equals(HttpMethod.PUT) ? this.centralServer + "-file-put" : this.centralServer + "-file";

        RequestEntity requestEntity = new RequestEntity(httpRequestEntity.getBody(), httpHeaders, restApiOperation.getHttpMethod().equals(HttpMethod.PUT) ? HttpMethod.POST : restApiOperation.getHttpMethod(),
                URI.create(centralUri), restApiOperation.getResponseType());

        return restTemplate.exchange(requestEntity, restApiOperation.getResponseType());
    }
    /**
     * Appends the operation path to the base URL and adds its query parameters. Placeholders in
     * the path, such as {id}, are filled from getPathVariables. The same builder produces both
     * direct targets and the X-CGM-REQUEST values.
     */
    protected URI uri(RestApiOperation restApiOperation, String url) {
        return UriComponentsBuilder.fromUriString(url)
                .path(restApiOperation.getUrl())
                .queryParams(restApiOperation.requestParamsAsMultiValueMap())
                .buildAndExpand(restApiOperation.getPathVariables())
                .toUri();
    }

    /**
     * Base for regular operations, used by exchange and exchangeEntity and by their relayed forms.
     */
    protected abstract String getBaseUrl(boolean isTestServer);

    /**
     * Base for attachment calls that have no NCC base URL.
     */
    protected abstract String getSecureFileTransferUrl(boolean isTestServer);

    protected abstract String getNCCBaseUrl(boolean isTestServer);
}
