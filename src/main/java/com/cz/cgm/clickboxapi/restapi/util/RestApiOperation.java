/*
 * Describes one REST call as an immutable value: HTTP method, URL, path variables, request
 * parameters, headers, optional body and the class the response should be read into. Callers
 * assemble it through the nested builder. The builder collects each kind of key/value pair in two
 * parallel lists and turns them into unmodifiable maps only when build() runs. The finished
 * operation can hand its request parameters and headers over as Spring MultiValueMaps. In that
 * form, null values are dropped and every other value is turned into its String form.
 */
package com.cz.cgm.clickboxapi.restapi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * R is the response type that the responseType class token stands for. The constructor stores the
 * given maps by reference, so an instance is only as unchangeable as the maps passed to it; maps
 * produced by the builder cannot be modified.
 */
public class RestApiOperation<R> {
    private final HttpMethod httpMethod;
    private final String url;
    /**
     * Keys are placeholder names, mapped to any object; null values are kept here as given.
     */
    private final Map<String, Object> pathVariables;
    /**
     * Null values survive here and are only removed when requestParamsAsMultiValueMap converts
     * them.
     */
    private final Map<String, Object> requestParams;
    /**
     * Holds every header added through the builder, including entries whose value is null.
     */
    private final Map<String, Object> httpHeaders;

    /**
     * Stays null when the builder's requestBody was never called.
     */
    private final Object requestBody;
    private final Class<R> responseType;

    /**
     * Returns the request params promoted into a MultiValueMap.
     *
     * @return MultiValueMap containing request parameters
     */
    public MultiValueMap<String, String> requestParamsAsMultiValueMap() {
        // Shares the same conversion as the headers, so a parameter whose value is null is left
        // out of the query entirely rather than sent empty.
        return asMultiValueMap(this.requestParams);
    }

    /**
     * Returns  MultiValueMap<String, String> containing relevant headers gleaned from passed Map<String,Object> headers
     *
     * @return MultiValueMap<String, String> containing relevant headers
     */
    public MultiValueMap<String, String> relevantHttpHeaders() {
        // No header is filtered by name; the only entries dropped are those whose value is null.
        return asMultiValueMap(httpHeaders);
    }

    /**
     * Accepts {@code Map<String, Object>} and returns {@code MultiValueMap<String,String>}.
     * Filters out elements with null value, and turns values to String via String.valueOf().
     *
     * @param source the source map
     * @return the target MultiValueMap
     */
    private MultiValueMap<String, String> asMultiValueMap(Map<String, Object> source) {
        // Each surviving entry becomes a one-element list, e.g. {"page"=2, "q"=null} yields
        // {"page"=["2"]}. The source keys are already unique, so toMap never meets a duplicate,
        // but toMap does not promise to keep the source map's order. A null source map throws
        // NullPointerException.
        Map<String, List<String>> result = source.entrySet().stream()
                .filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(e -> e.getKey(), e -> Arrays.asList(String.valueOf(e.getValue()))));
        // The LinkedMultiValueMap keeps whatever order the collected map iterated in.
        return new LinkedMultiValueMap<>(result);
    }

    /**
     * The constructor is package-private, so code outside this package obtains instances only
     * through this factory and build(). The type argument is usually inferred from the assignment
     * target or fixed by responseType.
     */
    public static <R> RestApiOperationBuilder<R> builder() {
        return new RestApiOperationBuilder<R>();
    }

    public HttpMethod getHttpMethod() {
        return this.httpMethod;
    }

    public String getUrl() {
        return this.url;
    }

    public Map<String, Object> getPathVariables() {
        return this.pathVariables;
    }

    public Map<String, Object> getRequestParams() {
        return this.requestParams;
    }

    public Map<String, Object> getHttpHeaders() {
        return this.httpHeaders;
    }

    public Object getRequestBody() {
        return this.requestBody;
    }

    public Class<R> getResponseType() {
        return this.responseType;
    }

    public String toString() {
        return "RestApiOperation(httpMethod=" + this.getHttpMethod() + ", url=" + this.getUrl() + ", pathVariables=" + this.getPathVariables() + ", requestParams=" + this.getRequestParams() + ", httpHeaders=" + this.getHttpHeaders() + ", requestBody=" + this.getRequestBody() + ", responseType=" + this.getResponseType() + ")";
    }

    /**
     * Two operations are equal when all seven fields are pairwise equal or both null. The maps are
     * compared by Map.equals, so an empty map from Collections.emptyMap equals any other empty
     * map.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RestApiOperation)) return false;
        final RestApiOperation<?> other = (RestApiOperation<?>) o;
        // Asking the other object as well keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain instances.
        if (!other.canEqual(this)) return false;
        final Object this$httpMethod = this.getHttpMethod();
        final Object other$httpMethod = other.getHttpMethod();
        if (this$httpMethod == null ? other$httpMethod != null : !this$httpMethod.equals(other$httpMethod))
            return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url))
            return false;
        final Object this$pathVariables = this.getPathVariables();
        final Object other$pathVariables = other.getPathVariables();
        if (this$pathVariables == null ? other$pathVariables != null : !this$pathVariables.equals(other$pathVariables))
            return false;
        final Object this$requestParams = this.getRequestParams();
        final Object other$requestParams = other.getRequestParams();
        if (this$requestParams == null ? other$requestParams != null : !this$requestParams.equals(other$requestParams))
            return false;
        final Object this$httpHeaders = this.getHttpHeaders();
        final Object other$httpHeaders = other.getHttpHeaders();
        if (this$httpHeaders == null ? other$httpHeaders != null : !this$httpHeaders.equals(other$httpHeaders))
            return false;
        final Object this$requestBody = this.getRequestBody();
        final Object other$requestBody = other.getRequestBody();
        if (this$requestBody == null ? other$requestBody != null : !this$requestBody.equals(other$requestBody))
            return false;
        final Object this$responseType = this.getResponseType();
        final Object other$responseType = other.getResponseType();
        if (this$responseType == null ? other$responseType != null : !this$responseType.equals(other$responseType))
            return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to return false for plain instances, so they
     * never compare equal to them.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RestApiOperation;
    }

    public int hashCode() {
        // Folds the fields in the same order equals checks them. Each step multiplies by 59 and
        // adds the field's hash, or 43 when it is null, so equal objects always get equal codes.
        final int PRIME = 59;
        int result = 1;
        final Object $httpMethod = this.getHttpMethod();
        result = result * PRIME + ($httpMethod == null ? 43 : $httpMethod.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $pathVariables = this.getPathVariables();
        result = result * PRIME + ($pathVariables == null ? 43 : $pathVariables.hashCode());
        final Object $requestParams = this.getRequestParams();
        result = result * PRIME + ($requestParams == null ? 43 : $requestParams.hashCode());
        final Object $httpHeaders = this.getHttpHeaders();
        result = result * PRIME + ($httpHeaders == null ? 43 : $httpHeaders.hashCode());
        final Object $requestBody = this.getRequestBody();
        result = result * PRIME + ($requestBody == null ? 43 : $requestBody.hashCode());
        final Object $responseType = this.getResponseType();
        result = result * PRIME + ($responseType == null ? 43 : $responseType.hashCode());
        return result;
    }

    /**
     * Fields are assigned exactly as given, with no null checks or defensive copies; the builder
     * is the one that supplies unmodifiable maps.
     */
    RestApiOperation(HttpMethod httpMethod, String url, Map<String, Object> pathVariables, Map<String, Object> requestParams, Map<String, Object> httpHeaders, Object requestBody, Class<R> responseType) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.pathVariables = pathVariables;
        this.requestParams = requestParams;
        this.httpHeaders = httpHeaders;
        this.requestBody = requestBody;
        this.responseType = responseType;
    }

    /**
     * A mutable, reusable collector of call settings. Every setter returns the same builder so
     * calls can be chained, and build() can run any number of times.
     */
    public static class RestApiOperationBuilder<R> {
        private HttpMethod httpMethod;
        private String url;
        /**
         * Each kind of pair is kept as two lists where index i of the key list matches index i of
         * the value list. Both lists of a pair are created together and cleared together, so they
         * are either both null or the same length.
         */
        private ArrayList<String> pathVariableKeys;
        private ArrayList<Object> pathVariableValues;
        private ArrayList<String> requestParamKeys;
        private ArrayList<Object> requestParamValues;
        private ArrayList<String> httpHeaderKeys;
        private ArrayList<Object> httpHeaderValues;
        private Object requestBody;
        private Class<R> responseType;

        RestApiOperationBuilder() {
        }

        public RestApiOperationBuilder<R> httpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public RestApiOperationBuilder<R> url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A repeated key is appended again rather than replaced; build() later keeps the last
         * value given for it.
         */
        public RestApiOperationBuilder<R> pathVariable(String pathVariableKey, Object pathVariableValue) {
            if (this.pathVariableKeys == null) {
                this.pathVariableKeys = new ArrayList<>();
                this.pathVariableValues = new ArrayList<>();
            }
            this.pathVariableKeys.add(pathVariableKey);
            this.pathVariableValues.add(pathVariableValue);
            return this;
        }

        /**
         * Copies the entries in the given map's iteration order; passing null throws
         * NullPointerException from entrySet().
         */
        public RestApiOperationBuilder<R> pathVariables(Map<? extends String, ? extends Object> pathVariables) {
            if (this.pathVariableKeys == null) {
                this.pathVariableKeys = new ArrayList<>();
                this.pathVariableValues = new ArrayList<>();
            }
            for (Map.Entry<? extends String, ? extends Object> $lombokEntry : pathVariables.entrySet()) {
                this.pathVariableKeys.add($lombokEntry.getKey());
                this.pathVariableValues.add($lombokEntry.getValue());
            }
            return this;
        }

        /**
         * Empties the lists but keeps them, so later additions reuse them; before any addition it
         * does nothing.
         */
        public RestApiOperationBuilder<R> clearPathVariables() {
            if (this.pathVariableKeys != null) {
                this.pathVariableKeys.clear();
                this.pathVariableValues.clear();
            }
            return this;
        }

        /**
         * Adds to the same lists as requestParams(Map), so single and bulk additions can be mixed
         * freely.
         */
        public RestApiOperationBuilder<R> requestParam(String requestParamKey, Object requestParamValue) {
            if (this.requestParamKeys == null) {
                this.requestParamKeys = new ArrayList<>();
                this.requestParamValues = new ArrayList<>();
            }
            this.requestParamKeys.add(requestParamKey);
            this.requestParamValues.add(requestParamValue);
            return this;
        }

        public RestApiOperationBuilder<R> requestParams(Map<? extends String, ? extends Object> requestParams) {
            if (this.requestParamKeys == null) {
                this.requestParamKeys = new ArrayList<>();
                this.requestParamValues = new ArrayList<>();
            }
            for (Map.Entry<? extends String, ? extends Object> $lombokEntry : requestParams.entrySet()) {
                this.requestParamKeys.add($lombokEntry.getKey());
                this.requestParamValues.add($lombokEntry.getValue());
            }
            return this;
        }

        public RestApiOperationBuilder<R> clearRequestParams() {
            if (this.requestParamKeys != null) {
                this.requestParamKeys.clear();
                this.requestParamValues.clear();
            }
            return this;
        }

        /**
         * Header values are stored as any object; they are only turned into Strings by
         * relevantHttpHeaders.
         */
        public RestApiOperationBuilder<R> httpHeader(String httpHeaderKey, Object httpHeaderValue) {
            if (this.httpHeaderKeys == null) {
                this.httpHeaderKeys = new ArrayList<>();
                this.httpHeaderValues = new ArrayList<>();
            }
            this.httpHeaderKeys.add(httpHeaderKey);
            this.httpHeaderValues.add(httpHeaderValue);
            return this;
        }

        public RestApiOperationBuilder<R> httpHeaders(Map<? extends String, ? extends Object> httpHeaders) {
            if (this.httpHeaderKeys == null) {
                this.httpHeaderKeys = new ArrayList<>();
                this.httpHeaderValues = new ArrayList<>();
            }
            for (Map.Entry<? extends String, ? extends Object> $lombokEntry : httpHeaders.entrySet()) {
                this.httpHeaderKeys.add($lombokEntry.getKey());
                this.httpHeaderValues.add($lombokEntry.getValue());
            }
            return this;
        }

        public RestApiOperationBuilder<R> clearHttpHeaders() {
            if (this.httpHeaderKeys != null) {
                this.httpHeaderKeys.clear();
                this.httpHeaderValues.clear();
            }
            return this;
        }

        /**
         * Any object, including null, is accepted as is.
         */
        public RestApiOperationBuilder<R> requestBody(Object requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * Fixes R for the operation being built; null is accepted and passed through unchanged.
         */
        public RestApiOperationBuilder<R> responseType(Class<R> responseType) {
            this.responseType = responseType;
            return this;
        }

        /**
         * Converts each pair of lists into a map, with the same three-way choice for path
         * variables, request params and headers. Missing URL, method or response type are not
         * checked and end up as null fields.
         */
        public RestApiOperation<R> build() {
            Map<String, Object> pathVariables;
            // A list that was never created counts as size 0, which maps to the shared empty map.
            switch (this.pathVariableKeys == null ? 0 : this.pathVariableKeys.size()) {
                case 0:
                    pathVariables = Collections.emptyMap();
                    break;
                case 1:
                    // The singleton map is already immutable and holds the pair as given, null key
                    // or value included.
                    pathVariables = Collections.singletonMap(this.pathVariableKeys.get(0),
                            this.pathVariableValues.get(0));
                    break;
                default:
                    // The initial capacity is chosen so the entries fit without resizing at the
                    // 0.75 load factor. For 6 keys: 1 + 6 + (6 - 3) / 3 = 8. For 2 keys: 1 + 2 +
                    // (-1) / 3 = 3, because integer division truncates toward zero. Sizes of 2^30
                    // or more fall back to Integer.MAX_VALUE.
                    pathVariables = new LinkedHashMap<>(
                            this.pathVariableKeys.size() < 1073741824
                                    ? 1 + this.pathVariableKeys.size() + (this.pathVariableKeys.size() - 3) / 3
                                    : Integer.MAX_VALUE);
                    // If a key repeats, the later put overwrites the earlier value, and the key
                    // keeps the position where it first appeared.
                    for (int $i = 0; $i < this.pathVariableKeys.size(); $i++)
                        pathVariables.put(this.pathVariableKeys.get($i), this.pathVariableValues.get($i));

                    // Wrapping makes the map read-only, so callers of the getters cannot alter the
                    // operation.
                    pathVariables = Collections.unmodifiableMap(pathVariables);
            }
            Map<String, Object> requestParams;
            switch (this.requestParamKeys == null ? 0 : this.requestParamKeys.size()) {
                case 0:
                    requestParams = Collections.emptyMap();
                    break;
                case 1:
                    requestParams = Collections.singletonMap(this.requestParamKeys.get(0),
                            this.requestParamValues.get(0));
                    break;
                default:
                    // Same capacity rule as for path variables: 3 parameters give 1 + 3 + 0 = 4.
                    requestParams = new LinkedHashMap<>(
                            this.requestParamKeys.size() < 1073741824
                                    ? 1 + this.requestParamKeys.size() + (this.requestParamKeys.size() - 3) / 3
                                    : Integer.MAX_VALUE);
                    for (int $i = 0; $i < this.requestParamKeys.size(); $i++)
                        requestParams.put(this.requestParamKeys.get($i), this.requestParamValues.get($i));

                    requestParams = Collections.unmodifiableMap(requestParams);
            }
            Map<String, Object> httpHeaders;
            switch (this.httpHeaderKeys == null ? 0 : this.httpHeaderKeys.size()) {
                case 0:
                    httpHeaders = Collections.emptyMap();
                    break;
                case 1:
                    httpHeaders = Collections.singletonMap(this.httpHeaderKeys.get(0),
                            this.httpHeaderValues.get(0));
                    break;
                default:
                    // Same sizing and duplicate handling as for path variables.
                    httpHeaders = new LinkedHashMap<>(
                            this.httpHeaderKeys.size() < 1073741824
                                    ? 1 + this.httpHeaderKeys.size() + (this.httpHeaderKeys.size() - 3) / 3
                                    : Integer.MAX_VALUE);
                    for (int $i = 0; $i < this.httpHeaderKeys.size(); $i++)
                        httpHeaders.put(this.httpHeaderKeys.get($i), this.httpHeaderValues.get($i));

                    httpHeaders = Collections.unmodifiableMap(httpHeaders);
            }
            // The builder's lists are not reset, so a later build() includes everything added so
            // far. Each call creates new maps, so earlier operations are unaffected by later
            // builder changes.
            return new RestApiOperation<R>(this.httpMethod, this.url, pathVariables, requestParams, httpHeaders,
                    this.requestBody, this.responseType);
        }

        public String toString() {
            // Shows the raw parallel lists rather than merged maps, so duplicate keys and null
            // values still appear exactly as they were added.
            return "RestApiOperation.RestApiOperationBuilder(httpMethod=" + this.httpMethod + ", url=" + this.url
                    + ", pathVariables$key=" + this.pathVariableKeys + ", pathVariables$value="
                    + this.pathVariableValues + ", requestParams$key=" + this.requestParamKeys
                    + ", requestParams$value=" + this.requestParamValues + ", httpHeaders$key="
                    + this.httpHeaderKeys + ", httpHeaders$value=" + this.httpHeaderValues + ", requestBody="
                    + this.requestBody + ", responseType=" + this.responseType + ")";
        }
    }
}
