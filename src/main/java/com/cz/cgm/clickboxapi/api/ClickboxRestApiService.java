/*
 * Wraps a secure mail REST backend. Each public endpoint method builds one RestApiOperation from
 * an HTTP method, a relative path, headers, parameters, an optional body and a response type, then
 * passes it to the inherited exchange or exchangeEntity. The higher-level flows chain these calls
 * in a fixed order: get a JWT for an institution's shell from LifeSdkService, log in with it, take
 * the JSESSIONID cookie from the login response, and send that cookie with every later call.
 * Sending encrypts the mail metadata and the zipped attachments with fresh symmetric keys, uploads
 * those keys wrapped for each party, and uploads the mail last. Downloading reverses this: it
 * fetches each wrapped key, verifies the signed attachment headers and the checksum, and decrypts
 * into a folder.
 */
package com.cz.cgm.clickboxapi.api;

import com.cgm.life.client.Shell;
import com.compugroup.vitax.crypto.CryptoEngine;
import com.compugroup.vitax.crypto.bc.CryptoEngine_BouncyCastle;
import com.cz.cgm.clickboxapi.api.exchange.SendMailRequest;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.cz.cgm.clickboxapi.common.properties.ClickboxProperties;
import com.cz.cgm.clickboxapi.common.service.LifeSdkService;
import com.cz.cgm.clickboxapi.common.service.ShellService;
import com.cz.cgm.clickboxapi.common.util.Converters;
import com.cz.cgm.clickboxapi.common.util.Zip;
import com.cz.cgm.clickboxapi.crypto.VxCrypto;
import com.cz.cgm.clickboxapi.dto.AttachmentDto;
import com.cz.cgm.clickboxapi.dto.AttachmentsHeaders;
import com.cz.cgm.clickboxapi.dto.CachedKeyDto;
import com.cz.cgm.clickboxapi.dto.ClickboxPropertyDto;
import com.cz.cgm.clickboxapi.dto.ClickboxPropertyList;
import com.cz.cgm.clickboxapi.dto.ContactDto;
import com.cz.cgm.clickboxapi.dto.EMailModel;
import com.cz.cgm.clickboxapi.dto.EmailBox;
import com.cz.cgm.clickboxapi.dto.LoggedUserDto;
import com.cz.cgm.clickboxapi.dto.LoginModel;
import com.cz.cgm.clickboxapi.dto.MailS3Mapping;
import com.cz.cgm.clickboxapi.dto.MailUserMappingDto;
import com.cz.cgm.clickboxapi.dto.MetaDataDto;
import com.cz.cgm.clickboxapi.dto.SecureMailDto;
import com.cz.cgm.clickboxapi.dto.SecureMailModel;
import com.cz.cgm.clickboxapi.dto.SecureMailModels;
import com.cz.cgm.clickboxapi.dto.SecureMailType;
import com.cz.cgm.clickboxapi.dto.SendMailModel;
import com.cz.cgm.clickboxapi.dto.SessionKeysDto;
import com.cz.cgm.clickboxapi.dto.SingleSignOn;
import com.cz.cgm.clickboxapi.dto.SingleSignOnModel;
import com.cz.cgm.clickboxapi.dto.TemplateInfo;
import com.cz.cgm.clickboxapi.dto.Type;
import com.cz.cgm.clickboxapi.institution.exchange.LoggedInstitution;
import com.cz.cgm.clickboxapi.institution.exchange.LoginInstitutionRequest;
import com.cz.cgm.clickboxapi.restapi.RestApi;
import com.cz.cgm.clickboxapi.restapi.util.Cookies;
import com.cz.cgm.clickboxapi.restapi.util.RestApiOperation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import io.jsonwebtoken.Jwts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.crypto.tls.HashAlgorithm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Extends RestApi, supplying endpoint roots through the overridden getters and reusing its
 * exchange helpers. All three fields are final and set once per constructor, so session ids, keys
 * and users always travel as method arguments rather than as object state.
 */
public class ClickboxRestApiService extends RestApi {

    /**
     * Only downloadInbox writes to this logger; the two single-message download methods print
     * their stack traces to standard error instead.
     */
    private static final Logger logger = LoggerFactory.getLogger(ClickboxRestApiService.class);

    /**
     * Supplies the Shell for an institution uid; every flow that takes a LoginInstitutionRequest
     * looks up the shell here before logging in.
     */
    private final ShellService shellService;
    /**
     * Built from the same shellService in every constructor; it supplies JWT tokens, private keys
     * and stored logged-institution data to the flows below.
     */
    private final LifeSdkService lifeSdkService;
    /**
     * Built from the test-server flag; only createSsoUrl reads it, for the server address placed
     * in single sign-on links.
     */
    private final ClickboxProperties clickboxProperties;

    /**
     * All three constructors wire the same three fields the same way; they differ only in what
     * they pass on to RestApi.
     */
    public ClickboxRestApiService(ShellService shellService, boolean isTestServer) {
        super(isTestServer);
        this.shellService = shellService;
        this.lifeSdkService = new LifeSdkService(shellService);
        this.clickboxProperties = new ClickboxProperties(isTestServer);
    }

    /**
     * Same wiring as the first constructor, but the proxy configuration string is also handed to
     * RestApi.
     */
    public ClickboxRestApiService(ShellService shellService, boolean isTestServer, String proxyConfig) {
        super(isTestServer, proxyConfig);
        this.shellService = shellService;
        this.lifeSdkService = new LifeSdkService(shellService);
        this.clickboxProperties = new ClickboxProperties(isTestServer);
    }

    /**
     * Same wiring again, with a central server address and a ready-made RestTemplate handed to
     * RestApi.
     */
    public ClickboxRestApiService(ShellService shellService, boolean isTestServer, String centralServer, RestTemplate restTemplate) {
        super(isTestServer, centralServer, restTemplate);
        this.shellService = shellService;
        this.lifeSdkService = new LifeSdkService(shellService);
        this.clickboxProperties = new ClickboxProperties(isTestServer);
    }

    /**
     * Chooses between two fixed roots using only the test-server flag.
     */
    @Override
    protected String getBaseUrl(boolean isTestServer) {
        return isTestServer ? "https://test.securemail.example/clickbox/rest" : "https://securemail.example/clickbox/rest";
    }

    /**
     * Same two-way choice as getBaseUrl, here for the file transfer service.
     */
    @Override
    protected String getSecureFileTransferUrl(boolean isTestServer) {
        return isTestServer ? "https://test.securemail.example/securefiletransfer/rest/service" : "https://securemail.example/securefiletransfer/rest/service";
    }

    /**
     * This service has no such base URL, so it returns null for either flag.
     */
    @Override
    protected String getNCCBaseUrl(boolean isTestServer) {
        return null;
    }

    /**
     * Delegates unchanged to RestApi; the endpoint methods below that need only the response body
     * go through here.
     */
    @Override
    public <R> R exchange(RestApiOperation<R> restApiOperation) {
        return super.exchange(restApiOperation);
    }

    /**
     * Delegates unchanged to RestApi; used where the caller needs the status code or headers, or
     * calls getBody() itself.
     */
    @Override
    public <R> ResponseEntity<R> exchangeEntity(RestApiOperation<R> restApiOperation) {
        return super.exchangeEntity(restApiOperation);
    }

    /**
     * Sends the JWT as the Authorization header. It returns the whole ResponseEntity because
     * callers read the JSESSIONID from its Set-Cookie header and the Base64 X.509 working
     * certificate from its body.
     */
    public ResponseEntity<LoginModel> loginLifeUser(String jwtToken) {
        ResponseEntity<LoginModel> loginModel = exchangeEntity(
                RestApiOperation.<LoginModel>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader(HttpHeaders.AUTHORIZATION, jwtToken)
                        .httpHeader("clickbox-app-id", "YOUR_APP_ID")
                        .url("/authentication/login-life-user")
                        .responseType(LoginModel.class)
                        .build());
        // A null entity is turned into a ClickboxException here instead of being returned to a
        // caller that would dereference it.
        if(Objects.isNull(loginModel)) {
            throw new ClickboxException("The verification of the user login failed");
        } else {
            return loginModel;
        }
    }

    /**
     * Session-based calls like this one carry the session as a JSESSIONID cookie header; the claim
     * is placed into the path as given.
     */
    public boolean existClaim(String claim, String jsessionid) {
        return exchange(
                RestApiOperation.<Boolean>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url(String.format("/registration/exist-claim/%s", claim))
                        .responseType(Boolean.class)
                        .build());
    }

    /**
     * Same cookie pattern as existClaim; the raw response body is returned as text.
     */
    public String infoClaim(String claim, String jsessionid) {
        return exchange(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url(String.format("/authentication/login-information/%s", claim))
                        .responseType(String.class)
                        .build());
    }

    /**
     * Needs neither a session nor a token, and takes the body from the entity.
     */
    public String getDomainNames(){
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .url("/configuration/domain-names")
                        .responseType(String.class)
                        .build()).getBody();
    }

    /**
     * Authorizes with the JWT instead of a session cookie and returns the server's boolean answer.
     */
    public boolean activateAddress(String jwtToken){
        return exchange(
                RestApiOperation.<Boolean>builder()
                        .httpMethod(HttpMethod.POST)
                        .url("/configuration/activate")
                        .httpHeader(HttpHeaders.AUTHORIZATION, jwtToken)
                        .responseType(Boolean.class)
                        .build());

    }

    /**
     * Each element pairs a mail with its wrapped session key; getNumOfUnreadMails reads
     * getSecureMail() from it, and the message flows also read getSessionKey().
     */
    public SecureMailModel[] getInbox(String jsessionid) {
        return exchangeEntity(
                RestApiOperation.<SecureMailModel[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/inbox")
                        .responseType(SecureMailModel[].class)
                        .build()).getBody();
    }

    /**
     * The elements are SecureMailDto values, which hold no session key; getOutboxMessages
     * therefore fetches each mail's key separately through getSessionKey.
     */
    public SecureMailDto[] getOutbox(String jsessionid) {
        return exchangeEntity(
                RestApiOperation.<SecureMailDto[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/outbox")
                        .responseType(SecureMailDto[].class)
                        .build()).getBody();
    }

    /**
     * Same pattern as getInbox, for the trash box.
     */
    public SecureMailModel[] getTrash(String jsessionid) {
        return exchangeEntity(
                RestApiOperation.<SecureMailModel[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/trash")
                        .responseType(SecureMailModel[].class)
                        .build()).getBody();
    }

    /**
     * Sends DELETE on /mail with the reference as a query parameter; that reference is the only
     * thing identifying the target.
     */
    public String deleteTrash(String jsessionid, String reference) {
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.DELETE)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .requestParam("reference", reference)
                        .url("/mail")
                        .responseType(String.class)
                        .build()).getBody();
    }

    /**
     * Returns every mail the server reports as new; getInboxAllNew uses only the array length.
     */
    public SecureMailModel[] getAllNewMails(String jsessionid) {
        return exchangeEntity(
                RestApiOperation.<SecureMailModel[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/all-new")
                        .responseType(SecureMailModel[].class)
                        .build()).getBody();

    }

    /**
     * The date is sent as a raw millisecond count in the query parameter named date.
     */
    public SecureMailModel[] getNewMailsFromDate(String jsessionid, Long lastDateMillis) {
        return exchangeEntity(
                RestApiOperation.<SecureMailModel[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .requestParam("date", lastDateMillis)
                        .url("/mail/new")
                        .responseType(SecureMailModel[].class)
                        .build()).getBody();
    }

    /**
     * Returns one page of a box: startAt is the offset and maxResults the page size. Callers raise
     * startAt by maxResults and repeat until a page comes back empty.
     */
    public SecureMailModels getMailsFromBox(String jsessionid, String emailBox, LocalDateTime localDateTime, Integer startAt, Integer maxResults){
        // withNano(0) drops the fractional seconds before the value is sent; for example,
        // 10:15:30.123 is sent as 10:15:30.
        return exchangeEntity(
                RestApiOperation.<SecureMailModels>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .requestParam("dateTime", localDateTime.withNano(0))
                        .requestParam("startAt", startAt)
                        .requestParam("maxResults", maxResults)
                        .url(String.format("/mail/mails/%s", emailBox))
                        .responseType(SecureMailModels.class)
                        .build()).getBody();
    }

    /**
     * Returns one mapping per participant of the mail; updateMailStatus writes to the same
     * /mail/status path with POST.
     */
    public MailUserMappingDto[] getMailStatus(String jsessionid, String reference) {
        return exchangeEntity(
                RestApiOperation.<MailUserMappingDto[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .requestParam("reference", reference)
                        .url("/mail/status")
                        .responseType(MailUserMappingDto[].class)
                        .build()).getBody();
    }

    /**
     * Same cookie pattern; the size comes back as the raw text body.
     */
    public String getMailboxSize(String jsessionid){
        return exchange(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/mailbox-size")
                        .responseType(String.class)
                        .build());
    }

    /**
     * The contact's e-mail goes into the path. sendMail uses the result to tell a registered
     * receiver (cgmNumber set) from an unregistered one.
     */
    public ContactDto getContact(String jsessionid, String contactEmail) {
        return exchange(
                RestApiOperation.<ContactDto>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url(String.format("/contact/%s", contactEmail))
                        .responseType(ContactDto.class)
                        .build());
    }

    /**
     * Returns the full contact list; uploadSessionKey searches it for a public key whose cgmNumber
     * matches.
     */
    public ContactDto[] getUserContacts(String jsessionid) {
        return exchange(
                RestApiOperation.<ContactDto[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/contact/user-contacts")
                        .responseType(ContactDto[].class)
                        .build());
    }

    /**
     * Fetches the working-credential public key for a certificate serial number, which is
     * Base64-encoded into the path; decryptHeader calls it once per attachment.
     */
    public ECPublicKey getWorkingCredentialPublicKey(byte[] decryptedEjbcaSN, String jsessionid) {

        Gson gson = new Gson();
        String publicKeyJson = exchange(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url(String.format("/pki/working-credential-public-key/%s", Base64.getEncoder().encodeToString(decryptedEjbcaSN)))
                        .responseType(String.class)
                        .build());
        // The body is a JSON string literal, so Gson strips the quotes and unescapes it before the
        // Base64 X.509 bytes are decoded into an EC key.
        String encodedPublicKey = gson.fromJson(publicKeyJson, String.class);
        return VxCrypto.createECPublicKey(Base64.getDecoder().decode(encodedPublicKey), "X.509");
    }

    /**
     * Posts the multipart entity that sendMail builds and returns only the status code; sendMail
     * treats any non-2xx code as a failed upload.
     */
    public HttpStatus uploadAttachments(HttpEntity<MultiValueMap<String, Object>> requestEntity, String participantId, String fileUUID) {
        // The path places the participant id first, then the file id that sendMail also uses as
        // the attachment reference.
        String uploadS3Url = String.format("/uploadS3/securemailclient/%s/%s/SecureMailClient", participantId, fileUUID);
        return exchangeEntityAttachments(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.POST)
                        .url(uploadS3Url)
                        .responseType(String.class)
                        .build(), requestEntity).getStatusCode();
    }

    /**
     * Returns the whole entity because the caller needs both the body stream and the encrypted
     * headers that decryptHeader reads.
     */
    public ResponseEntity<Resource> downloadAttachments(String reference, String participantId, HttpEntity<String> httpRequest) {
        // The participant id fills two path segments and the attachment reference fills the third.
        String downloadS3Url = String.format("/downloadS3/securemailclient/%s/%s/%s", participantId, participantId, reference);
        return exchangeEntityAttachments(
                RestApiOperation.<Resource>builder()
                        .httpMethod(HttpMethod.GET)
                        .url(downloadS3Url)
                        .responseType(Resource.class)
                        .build(), httpRequest);
    }

    /**
     * Returns the wrapped key stored for a mail or attachment reference; callers unwrap it with
     * their EC private key through VxCrypto.getDecryptedKey.
     */
    public SessionKeysDto getSessionKey(String reference, String jsessionid) {
        return exchangeEntity(
                RestApiOperation.<SessionKeysDto>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/pki/session-key/" + reference)
                        .responseType(SessionKeysDto.class)
                        .build()).getBody();
    }

    /**
     * Stores one prepared SessionKeysDto; the nine-argument overload below produces the wrapped
     * key and then calls this one.
     */
    public boolean uploadSessionKey(SessionKeysDto sessionKeysDto, String jsessionid) {
        return exchange(
                RestApiOperation.<Boolean>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/pki/session-key")
                        .requestBody(sessionKeysDto)
                        .responseType(Boolean.class)
                        .build());
    }

    /**
     * Stores a key wrapped with the mail's random purpose key; sendMail uses this only for a
     * receiver without a cgmNumber.
     */
    public  boolean uploadCachedKey(CachedKeyDto cachedKeyDto, String jsessionid){
        return exchange(
                RestApiOperation.<Boolean>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/pki/cached-key")
                        .requestBody(cachedKeyDto)
                        .responseType(Boolean.class)
                        .build());
    }

    /**
     * Sends every collected mapping in one POST, so the download flows call it only once, after
     * processing all their mails.
     */
    public boolean updateMailStatus(List<MailUserMappingDto> mailUserMappingDto, String jsessionid){
        return exchange(
                RestApiOperation.<Boolean>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail/status")
                        .requestBody(mailUserMappingDto)
                        .responseType(Boolean.class)
                        .build());
    }

    /**
     * Uploads the finished SendMailModel; sendMail returns this entity to its own caller
     * unchanged.
     */
    public ResponseEntity<String> uploadEmail(SendMailModel sendMailModel, String jsessionid, String language) {
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/mail")
                        .requestBody(sendMailModel)
                        .responseType(String.class)
                        .build());
    }

    /**
     * Posts the SSO record built in getSSO; getSSO checks only whether the returned status is 2xx.
     */
    public ResponseEntity<String> uploadSingleSignOn(SingleSignOn singleSignOn, String jsessionid, String language) {
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/authentication/upload-single-sign-on")
                        .requestBody(singleSignOn)
                        .responseType(String.class)
                        .build());
    }

    /**
     * Same cookie pattern; returns the properties stored for the session's user.
     */
    public ClickboxPropertyDto[] getClickboxProperties(String jsessionid) {
        return exchange(
                RestApiOperation.<ClickboxPropertyDto[]>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/user/clickbox-property")
                        .responseType(ClickboxPropertyDto[].class)
                        .build()
        );
    }

    /**
     * Authenticates with account token headers instead of a session. The Accept-Language value is
     * derived from the same country code that is sent as Account-Region.
     */
    public ClickboxPropertyList getClickboxPropertiesAll(Integer startAt, Integer maxResults, String countryCode, String token, String tokenSign) {
        return exchange(
                RestApiOperation.<ClickboxPropertyList>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, Converters.languageCodeFromCountry(countryCode))
                        .httpHeader("Account-Region", countryCode)
                        .httpHeader("Account-Token", token)
                        .httpHeader("Account-Token-sign", tokenSign)
                        .requestParam("startAt", startAt)
                        .requestParam("maxResults", maxResults)
                        .url("/user/clickbox-property/all")
                        .responseType(ClickboxPropertyList.class)
                        .build()
        );
    }

    /**
     * POST creates from the list body; updateClickboxProperties sends the same list to the same
     * path with PUT.
     */
    public ResponseEntity<String> createClickboxProperties(List<ClickboxPropertyDto> clickboxPropertyDtos, String jsessionid, String language){
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/user/clickbox-property")
                        .requestBody(clickboxPropertyDtos)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Same as createClickboxProperties except that PUT is used, for updating existing entries.
     */
    public ResponseEntity<String> updateClickboxProperties(List<ClickboxPropertyDto> clickboxPropertyDtos, String jsessionid, String language){
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.PUT)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url("/user/clickbox-property")
                        .requestBody(clickboxPropertyDtos)
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Deletes one property, identified by the id placed in the path.
     */
    public ResponseEntity<String> deleteClickboxProperties(Integer id, String jsessionid, String language){
        return exchangeEntity(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.DELETE)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("Cookie", "JSESSIONID=" + jsessionid)
                        .url(String.format("/user/clickbox-property/%s", id))
                        .responseType(String.class)
                        .build()
        );
    }

    /**
     * Sends no session or token; the e-mail is placed in the path and the body comes back as text.
     */
    public String existsInstitution(String email) {
        return exchange(
                RestApiOperation.<String>builder()
                        .httpMethod(HttpMethod.GET)
                        .httpHeader(HttpHeaders.ACCEPT, "*/*")
                        .url(String.format("/user/exists-institution/%s", email))
                        .responseType(String.class)
                        .build());
    }

    /**
     * Registers an e-mail address for the JWT's user; the request body is a one-entry JSON object
     * under the key eMail.
     */
    public EMailModel activation(String jwtToken, String emailAddress, String language) {
        return exchange(
                RestApiOperation.<EMailModel>builder()
                        .httpMethod(HttpMethod.POST)
                        .httpHeader(HttpHeaders.AUTHORIZATION, jwtToken)
                        .httpHeader(HttpHeaders.ACCEPT_LANGUAGE, language)
                        .httpHeader("clickbox-app-id", "YOUR_APP_ID")
                        .url("/configuration/email-address")
                        .requestBody(Collections.singletonMap("eMail", emailAddress))
                        .responseType(EMailModel.class)
                        .build());
    }

    /**
     * Only builds the DTO. The second argument fills the purpose field, and uploadSessionKey
     * passes the mail or attachment reference there.
     */
    public SessionKeysDto sessionKeyDto(String cgmNumber, String purpose, String sessionKey) {
        return SessionKeysDto.builder()
                .cgmNumber(cgmNumber)
                .purpose(purpose)
                .cryptedSessionKey(sessionKey)
                .build();
    }

    /**
     * Reverses the metadata encryption in sendMail. The Base64 session key is unwrapped with the
     * EC private key and then used to decrypt the Base64-decoded metadata. The plaintext is itself
     * Base64, so it is decoded a second time and read as UTF-8 JSON into MetaDataDto.
     */
    public MetaDataDto decryptMail(String cryptedSessionKey, String metaData, ECPrivateKey privateKey) {
        // When there is no wrapped key, the method returns null without touching metaData.
        if (Objects.nonNull(cryptedSessionKey)) {
            byte[] key = VxCrypto.getDecryptedKey(privateKey, Base64.getDecoder().decode(cryptedSessionKey));
            byte[] decryptedData = VxCrypto.decryptData(key, Base64.getDecoder().decode(metaData));
            // Jackson reads here what sendMail wrote with Gson, so the MetaDataDto field names
            // must map the same way in both libraries.
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(new String(Base64.getDecoder().decode(decryptedData), StandardCharsets.UTF_8), MetaDataDto.class);
            } catch (IOException e) {
                // Parse errors are rethrown unchecked, keeping only the message.
                throw new ClickboxException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Copies the response body to the given file; try-with-resources closes both streams on
     * success and on error.
     */
    private void downloadFileFromS3(ResponseEntity<Resource> response, Path path){
        try (InputStream inputStream = response.getBody().getInputStream();
             FileOutputStream fileOutputStream = new FileOutputStream(path.toFile())) {
            int length;
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and each chunk is written with its actual length;
            // for example, a 10000-byte body is written as 4096, 4096 and 1808 bytes.
            while ((length = inputStream.read(buffer)) > -1) {
                fileOutputStream.write(buffer, 0, length);
                // Flushing after every chunk pushes each block to the file before the next read.
                fileOutputStream.flush();
            }
        }catch(IOException e){
            throw new ClickboxException(e.getMessage());
        }
    }

    /**
     * Decrypts the AES file as a stream using the session key, and unpacks the zip inside it into
     * targetPath without first writing a decrypted archive to disk.
     */
    private void decryptFile(AttachmentDto attachmentDto, byte[] key, Path path, Path targetPath){
        CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try (FileInputStream fileInputStream = new FileInputStream(path.toFile())){
            InputStream input = cryptoEngine.aesDecrypt(key, fileInputStream);
            ZipInputStream zis = new ZipInputStream(input);
            // The target name comes from the attachment metadata, not from the zip entry. Every
            // entry is therefore copied to the same path, and REPLACE_EXISTING lets a later entry
            // overwrite an earlier one.
            while (zis.getNextEntry() != null) {
                Path entryPath = Paths.get(targetPath.toString(), attachmentDto.getName()).normalize();
                // A name such as ../x normalizes to a path outside targetPath and is rejected
                // before anything is written.
                if (!entryPath.startsWith(targetPath.normalize())) {
                    throw new ClickboxException("Attachment name %s leaves the folder", attachmentDto.getName());
                }
                // Files.copy reads only the current entry, because a ZipInputStream reports end of
                // stream at each entry boundary.
                Files.copy(zis, entryPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new ClickboxException(e.getMessage());
        }
    }

    /**
     * Loads the whole inbox and counts mails whose first user mapping is unread. For example,
     * three mails with read flags true, false and false give 2. An empty mapping list makes get(0)
     * throw.
     */
    public Integer getNumOfUnreadMails(String jsessionid) {
        SecureMailModel[] inbox = getInbox(jsessionid);
        Integer unreadCount = 0;
        for(SecureMailModel securemail : inbox ){
            if(!securemail.getSecureMail().getMailUserMappingDtos().get(0).isRead()){
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /**
     * Logs in as the institution's shell with a fresh JWT, reads the JSESSIONID cookie, and
     * answers 200 with {"new": n}, where n is the number of new mails.
     */
    public ResponseEntity getInboxAllNew(LoginInstitutionRequest loginInstitutionRequest) {
        Shell shell = this.shellService.getShell(loginInstitutionRequest.getVxinstitutionuid());
        ResponseEntity<LoginModel> loginModelResponseEntity = loginLifeUser(lifeSdkService.getJwtToken(shell));
        String jsessionid = Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get("Set-Cookie"), "JSESSIONID");
        return  new ResponseEntity(Collections.singletonMap("new", getAllNewMails(jsessionid).length), HttpStatus.OK);
    }

    /**
     * Same login sequence as getInboxAllNew. It then turns each mail newer than fromDate (epoch
     * milliseconds) into a map of reference, transaction, sender and decrypted metadata, returned
     * under the key inbox.
     */
    public ResponseEntity getInboxMessages(LoginInstitutionRequest loginInstitutionRequest, long fromDate ) {
        Shell shell = this.shellService.getShell(loginInstitutionRequest.getVxinstitutionuid());
        ResponseEntity<LoginModel> loginModelResponseEntity = loginLifeUser(lifeSdkService.getJwtToken(shell));
        String jsessionid = Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get("Set-Cookie"), "JSESSIONID");
        SecureMailModel[] inbox = getNewMailsFromDate(jsessionid, fromDate);
        List<Object> inboxMessages = new ArrayList<>();
        for(SecureMailModel securemail : inbox ){
            Map<String, Object> inboxMessage = new HashMap<>();
            inboxMessage.put("reference", securemail.getSecureMail().getReference());
            inboxMessage.put("transaction", securemail.getSecureMail().getTransaction());
            inboxMessage.put("from", securemail.getSecureMail().getSenderMail());
            // getPrivateKey is called once per mail; decryptMail gives null metadata for a mail
            // that has no wrapped key.
            inboxMessage.put("metadata", decryptMail(securemail.getSessionKey().getCryptedSessionKey(), securemail.getSecureMail().getMetaData(), lifeSdkService.getPrivateKey(shell)));
            inboxMessages.add(inboxMessage);
        }
        return new ResponseEntity(Collections.singletonMap("inbox", inboxMessages), HttpStatus.OK);
    }

    /**
     * Collects every mail of the named box after dateTime, 100 per request, decrypts each one's
     * metadata, and returns the list under the box name as the key.
     */
    public ResponseEntity getMessages(LoginInstitutionRequest loginInstitutionRequest, String emailBox, LocalDateTime dateTime ) {
        Shell shell = this.shellService.getShell(loginInstitutionRequest.getVxinstitutionuid());
        ResponseEntity<LoginModel> loginModelResponseEntity = loginLifeUser(lifeSdkService.getJwtToken(shell));
        String jsessionid = Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get("Set-Cookie"), "JSESSIONID");
        int startAt = 0;
        int maxResults = 100;
        List<Object> boxMessages = new ArrayList<>();
        SecureMailModels secureMailModels;
        // The loop always runs at least once and stops on the first empty page. For example, 230
        // mails cost requests at offsets 0, 100, 200 and 300, and the last returns nothing.
        do{
            secureMailModels = getMailsFromBox(jsessionid, emailBox, dateTime, startAt, maxResults);
            secureMailModels.getSecureMailModels().forEach(secureMail -> {
                Map<String, Object> boxMessage = new HashMap<>();
                boxMessage.put("reference", secureMail.getSecureMail().getReference());
                boxMessage.put("transaction", secureMail.getSecureMail().getTransaction());
                boxMessage.put("from", secureMail.getSecureMail().getSenderMail());
                boxMessage.put("metadata", decryptMail(secureMail.getSessionKey().getCryptedSessionKey(), secureMail.getSecureMail().getMetaData(), lifeSdkService.getPrivateKey(shell)));
                boxMessages.add(boxMessage);
            });
            startAt += maxResults;
        }while(secureMailModels.getSecureMailModels().size() > 0);
        return new ResponseEntity(Collections.singletonMap(emailBox, boxMessages), HttpStatus.OK);
    }

    /**
     * Outbox flow: the whole outbox is fetched in one request and filtered here on the client.
     */
    public ResponseEntity getOutboxMessages(LoginInstitutionRequest loginInstitutionRequest, long fromDate) {
        Shell shell = this.shellService.getShell(loginInstitutionRequest.getVxinstitutionuid());
        ResponseEntity<LoginModel> loginModelResponseEntity = loginLifeUser(lifeSdkService.getJwtToken(shell));
        String jsessionid = Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get("Set-Cookie"), "JSESSIONID");
        SecureMailDto[] outbox = getOutbox(jsessionid);
        List<Object> outboxMessages = new ArrayList<>();
        for(SecureMailDto secureMailDto : outbox ){
            // fromDate is converted from epoch milliseconds to local time in the JVM default zone
            // and compared with sendOn, which must parse as an ISO local date-time. Mails sent
            // before fromDate are skipped, and mails with no sendOn are always kept.
            if (Objects.nonNull(secureMailDto.getSendOn()) && LocalDateTime.parse(secureMailDto.getSendOn()).isBefore(LocalDateTime.ofInstant(Instant.ofEpochMilli(fromDate), ZoneId.systemDefault()))) {
                continue;
            }
            Map<String, Object> outboxMessage = new HashMap<>();
            outboxMessage.put("reference", secureMailDto.getReference());
            outboxMessage.put("transaction", secureMailDto.getTransaction());
            outboxMessage.put("from", secureMailDto.getSenderMail());
            // Outbox entries hold no session key, so each kept mail costs one extra getSessionKey
            // request.
            outboxMessage.put("metadata", decryptMail(getSessionKey(secureMailDto.getReference(), jsessionid).getCryptedSessionKey(), secureMailDto.getMetaData(), lifeSdkService.getPrivateKey(shell)));
            outboxMessages.add(outboxMessage);
        }
        return new ResponseEntity(Collections.singletonMap("outbox", outboxMessages), HttpStatus.OK);
    }

    /**
     * Hashes the file with the named algorithm and returns the digest in Base64; with SHA-256 that
     * is 32 bytes, which is 44 Base64 characters.
     */
    public String checkSum( File file, String signatureHashAlgorithm) {
        try (InputStream in = new FileInputStream(file)) {
            // An unknown algorithm name raises NoSuchAlgorithmException, rethrown as
            // ClickboxException; the name comes from sendMail or from a download's
            // signatureHashAlgorithm header.
            MessageDigest digest = MessageDigest.getInstance(signatureHashAlgorithm);
            byte[] block = new byte[4096];
            int length;
            // The loop stops when read returns -1 or 0, and only the bytes read in each pass are
            // hashed.
            while ((length = in.read(block)) > 0) {
                digest.update(block, 0, length);
            }
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (NoSuchAlgorithmException|IOException e) {
            throw new ClickboxException(e.getMessage());
        }
    }

    // Encrypts the symmetric key for the user itself or for the receiving contact and uploads it as a session key.
    public void uploadSessionKey(boolean isUser, String cgmNumber, String reference, byte[] symKey, ECPublicKey publicKey, String jsessionid, ContactDto receiver, ContactDto[] contacts){
        CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        // Records whether the contact list supplied the key, so that the receiver's own key is
        // used only as a fallback.
        boolean isContactInContactList = false;
        try {
            String cryptedKey = null;
            // For anyone other than the user, the contact whose cgmNumber equals the given number
            // is used: its Base64 X.509 key is decoded into an EC key, and the symmetric key is
            // ECIES-encrypted for it.
            if(!(isUser)){
                for (ContactDto contact : contacts) {
                    if (contact.getCgmNumber().equals(cgmNumber)) {
                        EncodedKeySpec keySpec = CryptoEngine.createKeySpec(Base64.getDecoder().decode(contact.getPublicKey()), "X.509");
                        ECPublicKey contactPublicKey = (ECPublicKey) CryptoEngine_BouncyCastle.getInstance().createPublicKey("EC", keySpec);
                        cryptedKey = Base64.getEncoder().encodeToString(cryptoEngine.eciesEncrypt(contactPublicKey, new byte[][]{symKey}));
                        isContactInContactList = true;
                        // The first match ends the search, so later contacts with the same
                        // cgmNumber are ignored.
                        break;
                    }
                }
                // When no contact matched, the receiver ContactDto's public key is used instead;
                // this path therefore needs a non-null receiver.
                if(!(isContactInContactList)) {
                    EncodedKeySpec keySpec = CryptoEngine.createKeySpec(Base64.getDecoder().decode(receiver.getPublicKey()), "X.509");
                    ECPublicKey receiverPublicKey = (ECPublicKey) CryptoEngine_BouncyCastle.getInstance().createPublicKey("EC", keySpec);
                    cryptedKey = Base64.getEncoder().encodeToString(cryptoEngine.eciesEncrypt(receiverPublicKey, new byte[][]{symKey}));
                }
            }else{
                // For the user itself, the key is wrapped with the given public key through
                // VxCrypto instead of the ECIES call used for others.
                cryptedKey = Base64.getEncoder().encodeToString(VxCrypto.getEncryptedKey(publicKey, symKey));
            }
            // The Base64 result is stored under the given cgmNumber, with the reference as
            // purpose; nothing is uploaded if no key was produced.
            if (Objects.nonNull(cryptedKey)){
                SessionKeysDto sessionKeysDto = sessionKeyDto(cgmNumber, reference, cryptedKey);
                uploadSessionKey(sessionKeysDto, jsessionid);
            }

        } catch (GeneralSecurityException e) {
            // Failures in key parsing or encryption name the cgmNumber in the message and keep the
            // original cause.
            throw new ClickboxException("Session key for %s could not be encrypted: %s", e, cgmNumber, e.getMessage());
        }
    }

    /**
     * Produces a single sign-on link for an institution or a person. The shell's identity and keys
     * are packed into JSON, encrypted with a fresh symmetric key, and uploaded with a checksum of
     * a signed JWT; the link then carries the URL-encoded key and the JWT. Failures return a
     * response instead of throwing: 401 if login fails, 404 if the upload is not 2xx, 500 for
     * anything else.
     */
    public ResponseEntity<String> getSSO(LoginInstitutionRequest loginInstitutionRequest, boolean isInstitution){
        try {
            // A missing uid or key throws NullPointerException with this message, which the outer
            // catch turns into a 500 response.
            Objects.requireNonNull(loginInstitutionRequest.getVxinstitutionuid(), "No vxinstitutionUID");
            Objects.requireNonNull(loginInstitutionRequest.getInstitutionkey(), "No institutionKey");
            Shell shell = this.shellService.getShell(loginInstitutionRequest.getVxinstitutionuid());
            ResponseEntity<LoginModel> loginModelResponseEntity;
            String jwtToken = lifeSdkService.getJwtToken(shell);
            String loginError = String.format("Unable to create SSO - institution %s not activated/logged-in", loginInstitutionRequest.getVxinstitutionuid());
            // A login failure is reported as 401 with a fixed message naming the institution, kept
            // apart from the generic 500 response.
            try {
                loginModelResponseEntity = loginLifeUser(jwtToken);
            }catch(Exception e){
                return new ResponseEntity(Collections.singletonMap("error", loginError), HttpStatus.UNAUTHORIZED);
            }
            byte[] symmetricKey = VxCrypto.getRandomKey();
            String jsessionid = Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get(HttpHeaders.SET_COOKIE), "JSESSIONID");
            String issuer = shell.getLoginState().getParticipantId();
            ECPrivateKey credentialKey = shell.getLoginState().getCredentialKey();
            ECPrivateKey privateKey = shell.getLoginState().getPrivateRC();
            ECPublicKey publicKey = shell.getLoginState().getPublicRC();
            // The JWT holds only the participant id as issuer and is signed with the credential
            // key; its SHA-256 digest later becomes checksumJWT.
            String jwt = Jwts.builder().setIssuer(issuer).signWith(credentialKey).compact();
            SingleSignOnModel singleSignOnModel = new SingleSignOnModel();
            singleSignOnModel.setExistSuperPin(shell.getAuthenticationService().credentialExists("SuperPin"));
            singleSignOnModel.setCgmNumber(shell.getLoginState().getParticipantId());
            singleSignOnModel.setWorkingCredential(loginModelResponseEntity.getBody().getX509Certificate());
            singleSignOnModel.setClaim(shell.getLoginState().getClaim());
            // A person gets name, gender code, and the claim as e-mail; an institution gets the
            // participant name and the e-mail from the request.
            if(!isInstitution) {
                singleSignOnModel.setFamilyName(shell.getLoginState().getPersonalData().getFamilyName());
                singleSignOnModel.setGivenName(shell.getLoginState().getPersonalData().getGivenName());
                singleSignOnModel.setGender(shell.getLoginState().getPersonalData().getGender().getCode());
                singleSignOnModel.setEmail(shell.getLoginState().getClaim());
            } else {
                singleSignOnModel.setOrganisationName(shell.getLoginState().getParticipantName());
                singleSignOnModel.setEmail(loginInstitutionRequest.getEmail());
            }
            // The public key, credential key and root private key go into the model as Base64 of
            // their encoded forms.
            singleSignOnModel.setPublicKey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            singleSignOnModel.setPrivateKey(Base64.getEncoder().encodeToString(credentialKey.getEncoded()));
            singleSignOnModel.setRootPrivateKey(Base64.getEncoder().encodeToString(privateKey.getEncoded()));
            Gson gson = new Gson();
            String jsonMetaData = gson.toJson(singleSignOnModel);
            // As in sendMail, the JSON is taken as UTF-8 bytes, Base64-encoded, encrypted with the
            // symmetric key, and the ciphertext Base64-encoded again.
            String encryptedKey = Base64.getEncoder().encodeToString(VxCrypto.encryptData(symmetricKey, Base64.getEncoder().encode(jsonMetaData.getBytes(StandardCharsets.UTF_8))));
            String key;
            MessageDigest digest;
            try {
                // Base64 may contain +, / and =, which change meaning in a query string, so the
                // key is URL-encoded before createSsoUrl places it in the purpose parameter.
                key = URLEncoder.encode(Base64.getEncoder().encodeToString(symmetricKey), "UTF-8");
                digest = MessageDigest.getInstance(HashAlgorithm.getName(HashAlgorithm.sha256));
            }catch(NoSuchAlgorithmException | UnsupportedEncodingException e){
                throw new ClickboxException(e.getMessage());
            }
            String checksum = Base64.getEncoder().encodeToString(digest.digest(jwt.getBytes(StandardCharsets.UTF_8)));
            // The serial number is read from the working certificate returned at login and sent as
            // Base64 of its UTF-8 text.
            String certificateSN = VxCrypto.certificateSerialNumberFromLoginModel(Base64.getDecoder().decode(loginModelResponseEntity.getBody().getX509Certificate()));
            SingleSignOn singleSignOn = SingleSignOn.builder()
                    .certificateSN(Base64.getEncoder().encodeToString(certificateSN.getBytes(StandardCharsets.UTF_8)))
                    .encryptedMetaData(encryptedKey)
                    .checksumJWT(checksum)
                    .build();
            // Only a 2xx upload produces a link; the URI text is Base64-encoded into the sso
            // value.
            if (uploadSingleSignOn(singleSignOn, jsessionid, loginInstitutionRequest.getLanguage()).getStatusCode().is2xxSuccessful()) {
                String ssoToken = Converters.base64Encode(String.valueOf(createSsoUrl(key, jwt, loginInstitutionRequest.getLanguage())));
                return new ResponseEntity(Collections.singletonMap("sso", ssoToken), HttpStatus.OK);
            }
            // A non-2xx upload answers 404 with {} as the sso value.
            return new ResponseEntity(Collections.singletonMap("sso", "{}"), HttpStatus.NOT_FOUND);
        } catch (Exception e) {
            return new ResponseEntity(Collections.singletonMap("error", e.getMessage()), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Fills the pattern server/language/#/singleSignOn?purpose=key&jwt=jwt. The key must already
     * be URL-encoded, and a malformed result becomes a ClickboxException.
     */
    private URI createSsoUrl(String key, String jwt, String language) {
        final String ssoUrl = "%s/%s/#/singleSignOn?purpose=%s&jwt=%s";

        try {
            return new URI(String.format(ssoUrl, clickboxProperties.getClickboxServer(), language, key, jwt));
        } catch (URISyntaxException e) {
            throw new ClickboxException(e.getMessage());
        }
    }

    /**
     * Sends one mail to one receiver using three fresh random keys: symmetricKey encrypts the
     * metadata, symmetricKeyAttachments encrypts every attachment, and randomKey becomes the
     * purpose and wraps cached keys for an unregistered receiver. Each key is wrapped once for the
     * sender, and for the receiver either as a session key (registered) or as a cached key
     * (unregistered). The mail itself is uploaded last.
     */
    public ResponseEntity<String> sendMail(SendMailRequest sendMailRequest, LoggedUserDto user) {
        try {
            // Each check throws NullPointerException with its own message, which the outer catch
            // rewraps as a ClickboxException.
            Objects.requireNonNull(sendMailRequest, "No request");
            Objects.requireNonNull(sendMailRequest.getVxinstitutionuid(), "No vxinstitutionuid");
            Objects.requireNonNull(sendMailRequest.getInstitutionkey(), "No institutionkey");
            Objects.requireNonNull(sendMailRequest.getSender(), "No sender");
            Objects.requireNonNull(sendMailRequest.getSendergender(), "No sender gender");
            Objects.requireNonNull(sendMailRequest.getReceiver(), "No receiver");
            Objects.requireNonNull(sendMailRequest.getReceivergender(), "No receiver gender");
            Objects.requireNonNull(sendMailRequest.getReference(), "No reference");
            Objects.requireNonNull(sendMailRequest.getTransaction(), "No transaction");
            Objects.requireNonNull(sendMailRequest.getLanguage(), "No language");

            final byte[] symmetricKey = VxCrypto.getRandomKey();
            final byte[] symmetricKeyAttachments = VxCrypto.getRandomKey();
            final byte[] randomKey = VxCrypto.getRandomKey();
            final String purpose = Base64.getEncoder().encodeToString(randomKey);
            // A null cgmNumber on this contact marks an unregistered receiver, which changes the
            // key handling, the receiver mapping's user, and the template type below.
            ContactDto contact = getContact(user.getJSessionId(), sendMailRequest.getReceiver());
            ContactDto[] contacts = getUserContacts(user.getJSessionId());
            List<MailS3Mapping> s3Mappings = new ArrayList<>();
            List<AttachmentDto> attachmentDtos = new ArrayList<>();
            if (Objects.nonNull(sendMailRequest.getAttachments())){
                // An exception inside the lambda is rethrown unchecked and stops the forEach, so
                // attachments after a failing one are not processed and no mail is uploaded.
                sendMailRequest.getAttachments().forEach(attachmentsRequest -> {
                    try {
                        Path filePath = Paths.get(attachmentsRequest.getFilepath());
                        String fileNameSource  = filePath.getFileName().toString();
                        // A non-empty filename in the request replaces the file's own name, both
                        // in the zip and in the attachment metadata.
                        if(Objects.nonNull(attachmentsRequest.getFilename()) && !attachmentsRequest.getFilename().equals("")){ fileNameSource = attachmentsRequest.getFilename(); }
                        // The metadata records the size of the original file, while the
                        // MailS3Mapping records the encrypted size.
                        long fileSizeSource = filePath.toFile().length();
                        Zip zip = new Zip();
                        // The file is zipped first, then encrypted into a temp file named after
                        // the fileid, and then the plain zip is deleted.
                        Path pathZippedFile = zip.zipFile(filePath, fileNameSource);
                        Path pathEncryptedFile = zip.createTempFile(attachmentsRequest.getFileid(), ".zip");
                        VxCrypto.encryptFile(pathZippedFile, pathEncryptedFile, symmetricKeyAttachments);
                        Files.deleteIfExists(pathZippedFile);
                        long fileSizeEncrypted = pathEncryptedFile.toFile().length();
                        AttachmentsHeaders attachmentsHeaders = new AttachmentsHeaders();
                        // The checksum covers the encrypted file, which is what the receiver
                        // recomputes after download; it is signed with the user's credential key.
                        String checksum = checkSum(pathEncryptedFile.toFile(), HashAlgorithm.getName(HashAlgorithm.sha256));
                        attachmentsHeaders.setDecryptedChecksum(checksum.getBytes());
                        byte[] byteCheckSumSign = VxCrypto.encryptSignature(user.getCredentialKey(), checksum.getBytes());
                        attachmentsHeaders.setDecryptedSignature(byteCheckSumSign);
                        List<String> recipients = new ArrayList<>();
                        recipients.add(contact.getMailAddress());
                        attachmentsHeaders.setReceivers(recipients);
                        // The fingerprint is the lowercase hex SHA-1 of the DER working
                        // certificate, which is 40 characters; the download flows compute the same
                        // value for their requests.
                        String fingerprint = DatatypeConverter.printHexBinary(VxCrypto.SHA1(Base64.getDecoder().decode(user.getWorkingCredentials()))).toLowerCase();
                        attachmentsHeaders.setFingerprint(fingerprint);
                        byte[] certificate = Base64.getDecoder().decode(user.getWorkingCredentials().getBytes());
                        String certificateSN = VxCrypto.certificateSerialNumberFromLoginModel(certificate);
                        attachmentsHeaders.setDecryptedEjbcaSN(certificateSN.getBytes(StandardCharsets.UTF_8));
                        attachmentsHeaders.setFileName(attachmentsRequest.getFileid());
                        attachmentsHeaders.setContentLength(fileSizeEncrypted);
                        // The headers are built with the attachment key; on download,
                        // decryptHeader decrypts the checksum, serial number and signature headers
                        // with that same key.
                        HttpHeaders reqHeaders = attachmentsHeaders.createSenderHeaders(symmetricKeyAttachments, attachmentsHeaders);

                        MultiValueMap<String,String> fileHeaders = new LinkedMultiValueMap<>();
                        StringBuilder contentDisposition = new StringBuilder();
                        // Produces form-data; name="uploadedFile"; filename="<encrypted file
                        // name>", matching the part name added to reqBody.
                        contentDisposition.append("form-data").append("; ").append("name=").append('\"').append("uploadedFile").append('\"').append("; ").append("filename=").append('\"').append(pathEncryptedFile.getFileName().toString()).append('\"');
                        fileHeaders.add(HttpHeaders.CONTENT_DISPOSITION, contentDisposition.toString());
                        // The bytes are read into memory before the temp file is deleted below;
                        // reversing those two steps would leave nothing to read.
                        HttpEntity<byte[]> fileEntity = new HttpEntity(Files.readAllBytes(pathEncryptedFile), fileHeaders);
                        MultiValueMap<String, Object> reqBody = new LinkedMultiValueMap<>();
                        reqBody.add("uploadedFile", fileEntity);
                        Files.deleteIfExists(pathEncryptedFile);

                        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(reqBody, reqHeaders);


                        // For an unregistered receiver, the attachment key is wrapped with
                        // randomKey as a cached key and only the sender gets a session key; a
                        // registered receiver gets its own session key.
                        if (Objects.isNull(contact.getCgmNumber())) {
                            CachedKeyDto attachmentCachedKeyDto = CachedKeyDto.builder()
                                    .email(contact.getMailAddress())
                                    .reference(attachmentsRequest.getFileid())
                                    .cryptedKey(Base64.getEncoder().encodeToString(VxCrypto.encryptDataRandomized(randomKey,symmetricKeyAttachments)))
                                    .build();
                            uploadCachedKey(attachmentCachedKeyDto, user.getJSessionId());
                            uploadSessionKey(true, user.getInstitutionUid(), attachmentsRequest.getFileid(), symmetricKeyAttachments, user.getPublicKey(), user.getJSessionId(), contact, contacts);
                        } else {
                            uploadSessionKey(true, user.getInstitutionUid(), attachmentsRequest.getFileid(), symmetricKeyAttachments, user.getPublicKey(), user.getJSessionId(), contact, contacts );
                            uploadSessionKey(false, contact.getCgmNumber(), attachmentsRequest.getFileid(), symmetricKeyAttachments, null, user.getJSessionId(), contact, contacts);
                        }

                        // The keys are stored before the upload; only a 2xx upload adds the
                        // attachment to the metadata list and the MailS3Mapping list.
                        if(uploadAttachments(requestEntity, user.getInstitutionUid(), attachmentsRequest.getFileid()).is2xxSuccessful()) {
                            attachmentDtos.add(AttachmentDto.builder().name(fileNameSource).sender(user.getInstitutionUid()).reference(attachmentsRequest.getFileid()).size(fileSizeSource).build());
                            s3Mappings.add(MailS3Mapping.builder().reference(sendMailRequest.getReference()).size(fileSizeEncrypted).uuid(attachmentsRequest.getFileid()).build());
                        }else{
                            throw new ClickboxException("Attachment upload failed");
                        }
                    }catch (Exception e1){
                        throw new ClickboxException(e1.getMessage());
                    }
                });
            }
            // Same key distribution as for attachments, now applied to the mail reference and
            // symmetricKey.
            if (Objects.isNull(contact.getCgmNumber())) {
                CachedKeyDto cachedKeyDto = CachedKeyDto.builder()
                        .email(contact.getMailAddress())
                        .reference(sendMailRequest.getReference())
                        .cryptedKey(Base64.getEncoder().encodeToString(VxCrypto.encryptDataRandomized(randomKey,symmetricKey)))
                        .build();
                uploadCachedKey(cachedKeyDto, user.getJSessionId());
                uploadSessionKey(true, user.getInstitutionUid(), sendMailRequest.getReference(), symmetricKey, user.getPublicKey(), user.getJSessionId(), contact, contacts );
            }else{
                uploadSessionKey(true, user.getInstitutionUid(), sendMailRequest.getReference(), symmetricKey, user.getPublicKey(), user.getJSessionId(), contact, contacts );
                uploadSessionKey(false, contact.getCgmNumber(), sendMailRequest.getReference(), symmetricKey, null, user.getJSessionId(), contact, contacts);
            }

            // Gender strings are lowercased and mapped through Converters; the null branch yields
            // UNKNOWN.
            String senderGender = Objects.nonNull(sendMailRequest.getSendergender()) ? Converters.aisSexToLifeGender(sendMailRequest.getSendergender().toLowerCase()).getName() : "UNKNOWN";
            String receiverGender = Objects.nonNull(sendMailRequest.getReceivergender()) ? Converters.aisSexToLifeGender(sendMailRequest.getReceivergender().toLowerCase()).getName() : "UNKNOWN";
            // The sender and receiver templates differ only in type; the notification flag and the
            // patient flag are both the negation of the contact's physician flag.
            TemplateInfo templateInfoSender = TemplateInfo.builder()
                    .type(Type.NEW_MAIL)
                    .sendEMailNotification(!contact.isPhysician())
                    .receiverIsPatient(!contact.isPhysician())
                    .receiverLastName(sendMailRequest.getReceiverlastname())
                    .receiverFirstName(sendMailRequest.getReceiverfirstname())
                    .receiverGender(receiverGender)
                    .senderLastName(sendMailRequest.getSenderlastname())
                    .senderFirstName(sendMailRequest.getSenderfirstname())
                    .senderGender(senderGender)
                    .build();

            // The sender's own mapping starts as read, while the receiver's below starts as
            // unread.
            MailUserMappingDto mailUserMappingDtoSender = MailUserMappingDto.builder()
                    .user(user.getInstitutionUid())
                    .reference(sendMailRequest.getReference())
                    .type(SecureMailType.SENDER)
                    .mailAddress(sendMailRequest.getSender())
                    .read(true)
                    .forwarded(false)
                    .draft(false)
                    .answered(false)
                    .trash(false)
                    .templateInfo(templateInfoSender)
                    .build();

            // An unregistered receiver gets a REGISTRATION template and a registered one gets
            // NEW_MAIL.
            final Type receiverType = Objects.isNull(contact.getCgmNumber()) ? Type.REGISTRATION : Type.NEW_MAIL;
            TemplateInfo templateInfoReceiver = TemplateInfo.builder()
                    .type(receiverType)
                    .sendEMailNotification(!contact.isPhysician())
                    .receiverIsPatient(!contact.isPhysician())
                    .receiverLastName(sendMailRequest.getReceiverlastname())
                    .receiverFirstName(sendMailRequest.getReceiverfirstname())
                    .receiverGender(receiverGender)
                    .senderLastName(sendMailRequest.getSenderlastname())
                    .senderFirstName(sendMailRequest.getSenderfirstname())
                    .senderGender(senderGender)
                    .build();

            // The receiver mapping's user is the cgmNumber, or the mail address when there is
            // none.
            String receiver = Objects.isNull(contact.getCgmNumber()) ? contact.getMailAddress() : contact.getCgmNumber();

            MailUserMappingDto mailUserMappingDtoReceiver = MailUserMappingDto.builder()
                    .reference(sendMailRequest.getReference())
                    .user(receiver )
                    .type(SecureMailType.RECEIVER)
                    .mailAddress(contact.getMailAddress())
                    .read(false)
                    .forwarded(false)
                    .draft(false)
                    .answered(false)
                    .trash(false)
                    .templateInfo(templateInfoReceiver)
                    .build();

            List<MailUserMappingDto> mailUserMappings = new ArrayList<>();
            mailUserMappings.add(mailUserMappingDtoSender);
            mailUserMappings.add(mailUserMappingDtoReceiver);
            List<String> receivers = new ArrayList<>();
            receivers.add(sendMailRequest.getReceiver());
            Gson gson = new Gson();

            // The metadata holds the subject, the uploaded attachments, the single receiver and
            // the HTML body; a failed attachment never reaches this point because it aborts the
            // method.
            String metaData = gson.toJson(MetaDataDto.builder()
                    .subject(sendMailRequest.getSubject())
                    .attachments(attachmentDtos)
                    .to(receivers)
                    .bodyHTMLEditor(sendMailRequest.getText())
                    .characterSet("UTF-8")
                    .build());
            // The order JSON, UTF-8, Base64, encrypt, Base64 is exactly what decryptMail undoes.
            byte[] metaDataBase64 = Base64.getEncoder().encode(metaData.getBytes(StandardCharsets.UTF_8));
            String cryptedMetaData = Base64.getEncoder().encodeToString(VxCrypto.encryptData(symmetricKey, metaDataBase64));
            SecureMailDto secureMail = SecureMailDto.builder()
                    .metaData(cryptedMetaData)
                    .senderMail(user.getEmail())
                    .reference(sendMailRequest.getReference())
                    .transaction(sendMailRequest.getTransaction())
                    .mailUserMappingDtos(mailUserMappings)
                    .mailS3MappingDtos(s3Mappings)
                    .serviceType(sendMailRequest.getType())
                    .build();

            // purpose carries randomKey in Base64, the key that wraps the cached keys of an
            // unregistered receiver.
            SendMailModel sendMailModel = SendMailModel.builder()
                    .email(secureMail)
                    .subject(sendMailRequest.getSubject())
                    .reference(sendMailRequest.getReference())
                    .purpose(purpose)
                    .build();

            // The server's response entity, status included, goes back to the caller unchanged.
            return uploadEmail(sendMailModel, user.getJSessionId(), sendMailRequest.getLanguage());
        } catch (Exception e) {
            throw new ClickboxException(e.getMessage());
        }
    }

    /**
     * Downloads the attachments of every inbox mail after lastCheck into inboxPath, or into a
     * per-sender folder taken from inboxOverrides. Returns a map from mail reference to a list of
     * one-entry maps, each from attachment reference to written file. Each mail's first mapping is
     * stamped with actDate before one bulk status update. Any exception is logged and null is
     * returned.
     */
    public Map<String, List<Map<String, Path>>> downloadInbox(LoggedUserDto userDto, LocalDateTime actDate, LocalDateTime lastCheck, Path inboxPath, Map<String, String> inboxOverrides) {
        List<SecureMailModel> inboxItems = new ArrayList<>();
        try {
            int startAt = 0;
            int maxResults = 500;
            List<SecureMailModel> inboxModels;
            do {
                // A null lastCheck is replaced by a fixed early date-time so the whole inbox is
                // read; pages of 500 are fetched until one comes back empty.
                inboxModels = getMailsFromBox(userDto.getJSessionId(), EmailBox.INBOX.name(), Objects.isNull(lastCheck) ? LocalDateTime.parse("1970-01-01T01:01:01") : lastCheck, startAt, maxResults).getSecureMailModels();
                if (inboxModels.size() > 0) {
                    inboxItems.addAll(inboxModels);
                }
                startAt += maxResults;
            } while (inboxModels.size() > 0);

            Map<String, List<Map<String, Path>>> attachmentsReferences = new HashMap<>();
            List<MailUserMappingDto> updateMails = new ArrayList<>();
            // All pages are gathered first, so status changes and downloads start only after
            // paging is complete.
            inboxItems.forEach(secureMailModel -> {
                final MailUserMappingDto mailUserMappingDto = secureMailModel.getSecureMail().getMailUserMappingDtos().get(0);
                // The service status is set on every listed mail, whether or not its attachments
                // validate.
                mailUserMappingDto.setServiceStatus(actDate.toString());
                updateMails.add(mailUserMappingDto);
                MetaDataDto metaDataDto = decryptMail(secureMailModel.getSessionKey().getCryptedSessionKey(), secureMailModel.getSecureMail().getMetaData(), userDto.getPrivateKey());
                List<AttachmentDto> attachmentDtoList = metaDataDto.getAttachments();
                List<Map<String, Path>> attachmentsPath = new ArrayList<>();
                for (AttachmentDto attachment : attachmentDtoList) {
                    try {
                        final String reference = attachment.getReference();
                        // The download request is authorized by the reference signed with the
                        // credential key and URL-encoded, sent together with the certificate
                        // fingerprint.
                        byte[] signatureFromReference = VxCrypto.encryptSignature(userDto.getCredentialKey(), reference.getBytes());
                        String signature = URLEncoder.encode(Base64.getEncoder().encodeToString(signatureFromReference), "UTF-8");
                        String fingerprint = DatatypeConverter.printHexBinary(VxCrypto.SHA1(Base64.getDecoder().decode(userDto.getWorkingCredentials()))).toLowerCase();
                        HttpHeaders headers = new HttpHeaders();
                        headers.add("fingerprint", URLEncoder.encode(fingerprint, "UTF-8"));
                        headers.add("signature", signature);
                        headers.add(HttpHeaders.ACCEPT, "*/*");

                        HttpEntity<String> request = new HttpEntity<>(headers);

                        ResponseEntity<Resource> resourceResponseEntity = downloadAttachments(reference, userDto.getInstitutionUid(), request);
                        // Each attachment reference has its own session key, separate from the
                        // mail's, which is fetched and unwrapped here.
                        byte[] key = VxCrypto.getDecryptedKey(userDto.getPrivateKey(), Base64.getDecoder().decode(getSessionKey(reference, userDto.getJSessionId()).getCryptedSessionKey()));
                        // A null result means the signature over the checksum did not verify; the
                        // attachment is then skipped, with no file written and no list entry.
                        AttachmentsHeaders headerInformation = decryptHeader(resourceResponseEntity.getHeaders(), key, userDto.getJSessionId());
                        if (Objects.nonNull(headerInformation)) {
                            // The ciphertext is written to a temp file with the prefix encrypted
                            // and the reference as suffix.
                            Path path = Files.createTempFile("encrypted", reference);
                            downloadFileFromS3(resourceResponseEntity, path);
                            // The decrypted checksum header, read as text, must equal the Base64
                            // digest of the downloaded file under the header's algorithm; on a
                            // mismatch the attachment is not decrypted or listed.
                            boolean validated = new String(headerInformation.getDecryptedChecksum()).equals(checkSum(path.toFile(), headerInformation.getSignatureHashAlgorithm()));
                            if (validated){
                                // AtomicReference lets the lambda below replace the target folder,
                                // which a plain local variable could not do.
                                AtomicReference<Path> newInboxPath = new AtomicReference<>();
                                newInboxPath.set(inboxPath);
                                if (Objects.nonNull(inboxOverrides) && inboxOverrides.size() > 0){
                                    // Map keys are unique, so at most one override can match the
                                    // sender's address.
                                    inboxOverrides.forEach((sender, newInbox) -> {
                                        if (sender.equals(secureMailModel.getSecureMail().getSenderMail())){
                                            newInboxPath.set(Paths.get(newInbox));
                                        }
                                    });
                                }
                                decryptFile(attachment, key, path, newInboxPath.get());
                                Files.deleteIfExists(path);
                                // The recorded path is built the same way decryptFile builds its
                                // target, from the folder and the attachment name.
                                attachmentsPath.add(Collections.singletonMap(reference, Paths.get(newInboxPath.get().toString(), attachment.getName())));
                            }
                        }
                    } catch (IOException e1) {
                        // IO errors are rethrown unchecked and reach the outer catch, so the
                        // method returns null and no status update is sent.
                        throw new ClickboxException(e1.getMessage());
                    }
                }
                attachmentsReferences.put(secureMailModel.getSecureMail().getReference(), attachmentsPath);
            });
            if (updateMails.size() > 0) {
                updateMailStatus(updateMails, userDto.getJSessionId());
            }
            return attachmentsReferences;
        } catch (Exception e) {
            // The exception is passed to the logger, so its stack trace is kept alongside the
            // message.
            logger.error("Inbox download failed", e);
            return null;
        }
    }

    /**
     * Rebuilds a LoggedUserDto for an institution already logged in through LifeSdkService: it
     * logs in again with the stored JWT and decodes the stored Base64 keys. Returns null when no
     * institution is found or its JWT is empty.
     */
    public LoggedUserDto createUserFromLoggedInstitution(String institutionId, String firstName, String lastName, String email) {
        LoggedInstitution loggedInstitution = lifeSdkService.getLoggedInstitution(institutionId);
        ResponseEntity<LoginModel> loginModelResponseEntity;
        if (Objects.isNull(loggedInstitution)) {
            return null;
        }else if(!loggedInstitution.getJwtToken().equals("")){
            loginModelResponseEntity = loginLifeUser(loggedInstitution.getJwtToken());
        }else{
            return null;
        }
        // The credential key and the private key are PKCS#8 and the public key is X.509; all three
        // are decoded from Base64 text.
        byte[] credKey = Base64.getDecoder().decode(loggedInstitution.getCredentialKey().getBytes(StandardCharsets.UTF_8));
        ECPrivateKey credentialKey = VxCrypto.createECPrivateKey(credKey, "PKCS#8");
        byte[] privKey = Base64.getDecoder().decode(loggedInstitution.getPrivateKey().getBytes(StandardCharsets.UTF_8));
        ECPrivateKey privateKey = VxCrypto.createECPrivateKey(privKey, "PKCS#8");
        byte[] pubKey = Base64.getDecoder().decode(loggedInstitution.getPublicKey().getBytes(StandardCharsets.UTF_8));
        ECPublicKey publicKey = VxCrypto.createECPublicKey(pubKey, "X.509");
        // workingCredentials and the session id come from the new login response, so the returned
        // DTO is tied to that session.
        return LoggedUserDto.builder()
                .institutionUid(loggedInstitution.getInstitutionUid())
                .firstName(firstName)
                .lastName(lastName)
                .publicKey(publicKey)
                .privateKey(privateKey)
                .credentialKey(credentialKey)
                .email(email)
                .workingCredentials(loginModelResponseEntity.getBody().getX509Certificate())
                .jSessionId(Cookies.getCookieValue(loginModelResponseEntity.getHeaders().get("Set-Cookie"), "JSESSIONID"))
                .build();
    }

    /**
     * Single-mail form of the inbox download: it writes into boxPath, with no per-sender override.
     * Errors print a stack trace and return null.
     */
    public Map<String, List<Map<String, Path>>> downloadFilesFromMessage(Path boxPath, LoggedUserDto userDto, SecureMailModel secureMailModel){
        try {
            Map<String, List<Map<String, Path>>> attachmentsReferences = new HashMap<>();
            List<MailUserMappingDto> updateMails = new ArrayList<>();

            if(!secureMailModel.getSecureMail().getMailUserMappingDtos().isEmpty()) {
                final MailUserMappingDto mailUserMappingDto = secureMailModel.getSecureMail().getMailUserMappingDtos().get(0);
                // Only an empty status is replaced with the current time, and only then is the
                // mapping sent through updateMailStatus, so an already stamped mail is left
                // unchanged.
                if (mailUserMappingDto.getServiceStatus().equals("")) {
                    mailUserMappingDto.setServiceStatus(LocalDateTime.now().toString());
                    updateMails.add(mailUserMappingDto);
                }
            }
            // The mail's own session key comes with the model, whereas attachment keys are fetched
            // per reference below.
            MetaDataDto metaDataDto = decryptMail(secureMailModel.getSessionKey().getCryptedSessionKey(), secureMailModel.getSecureMail().getMetaData(), userDto.getPrivateKey());
            List<AttachmentDto> attachmentDtoList = metaDataDto.getAttachments();
            List<Map<String, Path>> attachmentsPath = new ArrayList<>();
            for (AttachmentDto attachment : attachmentDtoList) {
                final String reference = attachment .getReference();
                byte[] signatureFromReference = VxCrypto.encryptSignature(userDto.getCredentialKey(), reference.getBytes());
                String signature = URLEncoder.encode(Base64.getEncoder().encodeToString(signatureFromReference), "UTF-8");
                String fingerprint = DatatypeConverter.printHexBinary(VxCrypto.SHA1(Base64.getDecoder().decode(userDto.getWorkingCredentials()))).toLowerCase();
                HttpHeaders headers = new HttpHeaders();
                headers.add("fingerprint", URLEncoder.encode(fingerprint, "UTF-8"));
                headers.add("signature", signature);
                headers.add(HttpHeaders.ACCEPT, "*/*");

                HttpEntity<String> request = new HttpEntity<>(headers);

                ResponseEntity<Resource> resourceResponseEntity = downloadAttachments(reference, userDto.getInstitutionUid(), request);
                byte[] key = VxCrypto.getDecryptedKey(userDto.getPrivateKey(), Base64.getDecoder().decode(getSessionKey(reference, userDto.getJSessionId()).getCryptedSessionKey()));
                AttachmentsHeaders headerInformation = decryptHeader(resourceResponseEntity.getHeaders(), key, userDto.getJSessionId());
                // Same verify, download, checksum and decrypt sequence as in downloadInbox;
                // attachments that fail verification or the checksum are left out of the list.
                if (Objects.nonNull(headerInformation)) {
                    Path path = Files.createTempFile("encrypted", reference);
                    downloadFileFromS3(resourceResponseEntity, path);
                    boolean validated = new String(headerInformation.getDecryptedChecksum()).equals(checkSum(path.toFile(), headerInformation.getSignatureHashAlgorithm()));
                    if (validated){
                        decryptFile(attachment, key, path, boxPath);
                        Files.deleteIfExists(path);
                        attachmentsPath.add(Collections.singletonMap(reference, Paths.get(boxPath.toString(), attachment.getName())));
                    }
                }
            }
            // The reference maps to an empty list when the mail has no attachments or none of them
            // validated.
            attachmentsReferences.put(secureMailModel.getSecureMail().getReference(), attachmentsPath);
            if (updateMails.size() > 0) {
                updateMailStatus(updateMails, userDto.getJSessionId());
            }
            return attachmentsReferences;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes metadata already decrypted by the caller instead of decrypting it here; otherwise it
     * works like downloadFilesFromMessage, keyed by the DTO's reference.
     */
    public Map<String, List<Map<String, Path>>> downloadFilesFromOutboxMessage(Path boxPath, LoggedUserDto userDto, SecureMailDto secureMailDto, MetaDataDto metaDataDto){
        try {
            Map<String, List<Map<String, Path>>> attachmentsReferences = new HashMap<>();
            List<MailUserMappingDto> updateMails = new ArrayList<>();

            if(!secureMailDto.getMailUserMappingDtos().isEmpty()) {
                final MailUserMappingDto mailUserMappingDto = secureMailDto.getMailUserMappingDtos().get(0);
                if (mailUserMappingDto.getServiceStatus().equals("")) {
                    mailUserMappingDto.setServiceStatus(LocalDateTime.now().toString());
                    updateMails.add(mailUserMappingDto);
                }
            }
            List<AttachmentDto> attachmentDtoList = metaDataDto.getAttachments();
            List<Map<String, Path>> attachmentsPath = new ArrayList<>();
            for (AttachmentDto attachment : attachmentDtoList) {
                final String reference = attachment .getReference();
                byte[] signatureFromReference = VxCrypto.encryptSignature(userDto.getCredentialKey(), reference.getBytes());
                String signature = URLEncoder.encode(Base64.getEncoder().encodeToString(signatureFromReference), "UTF-8");
                String fingerprint = DatatypeConverter.printHexBinary(VxCrypto.SHA1(Base64.getDecoder().decode(userDto.getWorkingCredentials()))).toLowerCase();
                HttpHeaders headers = new HttpHeaders();
                headers.add("fingerprint", URLEncoder.encode(fingerprint, "UTF-8"));
                headers.add("signature", signature);
                headers.add(HttpHeaders.ACCEPT, "*/*");

                HttpEntity<String> request = new HttpEntity<>(headers);

                ResponseEntity<Resource> resourceResponseEntity = downloadAttachments(reference, userDto.getInstitutionUid(), request);
                byte[] key = VxCrypto.getDecryptedKey(userDto.getPrivateKey(), Base64.getDecoder().decode(getSessionKey(reference, userDto.getJSessionId()).getCryptedSessionKey()));
                AttachmentsHeaders headerInformation = decryptHeader(resourceResponseEntity.getHeaders(), key, userDto.getJSessionId());
                if (Objects.nonNull(headerInformation)) {
                    Path path = Files.createTempFile("encrypted", reference);
                    downloadFileFromS3(resourceResponseEntity, path);
                    boolean validated = new String(headerInformation.getDecryptedChecksum()).equals(checkSum(path.toFile(), headerInformation.getSignatureHashAlgorithm()));
                    if (validated){
                        decryptFile(attachment, key, path, boxPath);
                        Files.deleteIfExists(path);
                        attachmentsPath.add(Collections.singletonMap(reference, Paths.get(boxPath.toString(), attachment.getName())));
                    }
                }
            }
            attachmentsReferences.put(secureMailDto.getReference(), attachmentsPath);
            if (updateMails.size() > 0) {
                updateMailStatus(updateMails, userDto.getJSessionId());
            }
            return attachmentsReferences;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads four headers from the download response and decrypts the checksum, certificate serial
     * number and signature with the attachment key. It then fetches the signer's
     * working-credential public key by that serial and verifies the signature over the checksum.
     * Returns the filled headers on success and null otherwise; signatureHashAlgorithm stays plain
     * text for checkSum.
     */
    private AttachmentsHeaders decryptHeader(HttpHeaders headers, byte[] key, String jSessionId){
        AttachmentsHeaders attachmentHeaders = new AttachmentsHeaders();
        attachmentHeaders.setEncryptedChecksum(headers.getFirst("encryptedChecksum"));
        attachmentHeaders.setEncryptedEjbcaSN(headers.getFirst("encryptedEjbcaSN"));
        attachmentHeaders.setEncryptedSignature(headers.getFirst("encryptedSignature"));
        attachmentHeaders.setSignatureHashAlgorithm(headers.getFirst("signatureHashAlgorithm"));

        attachmentHeaders.setDecryptedChecksum(AttachmentsHeaders.decryptString(key, attachmentHeaders.getEncryptedChecksum()));
        attachmentHeaders.setDecryptedEjbcaSN(AttachmentsHeaders.decryptString(key, attachmentHeaders.getEncryptedEjbcaSN()));
        attachmentHeaders.setDecryptedSignature(AttachmentsHeaders.decryptString(key, attachmentHeaders.getEncryptedSignature()));

        // This is one network call per attachment, made with the caller's session.
        ECPublicKey ecPublicKey = getWorkingCredentialPublicKey(attachmentHeaders.getDecryptedEjbcaSN(), jSessionId);
        if (VxCrypto.verifyData(attachmentHeaders.getDecryptedSignature(), ecPublicKey, attachmentHeaders.getDecryptedChecksum())){
            return attachmentHeaders;
        }
        return null;
    }

}
