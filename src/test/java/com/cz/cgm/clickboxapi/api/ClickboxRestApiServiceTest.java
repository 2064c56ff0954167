/*
 * Drives ClickboxRestApiService end to end against the shared server from StandIns. The tests
 * cover generating a free address, activation and login, sending a secure mail and reading,
 * downloading, decrypting, trashing and deleting it, failed sends, single sign-on links, and
 * property create, update, list and delete. Users come from clickboxUser or registerAndLogin,
 * whose addresses carry random parts. That lets assertions on counts and on the first list element
 * hold without clearing shared state. The helpers mail, login and box build a SendMailRequest,
 * build a LoginInstitutionRequest, and pull a named list out of a map-shaped response body.
 */
package com.cz.cgm.clickboxapi.api;

import static com.cz.cgm.clickboxapi.StandIns.CLICKBOX;
import static com.cz.cgm.clickboxapi.StandIns.INSTITUTIONS;
import static com.cz.cgm.clickboxapi.StandIns.clickboxUser;
import static com.cz.cgm.clickboxapi.StandIns.registerAndLogin;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cz.cgm.clickboxapi.api.exchange.AttachmentsRequest;
import com.cz.cgm.clickboxapi.api.exchange.SendMailRequest;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.cz.cgm.clickboxapi.common.util.Converters;
import com.cz.cgm.clickboxapi.crypto.VxCrypto;
import com.cz.cgm.clickboxapi.dto.ClickboxPropertyDto;
import com.cz.cgm.clickboxapi.dto.ContactDto;
import com.cz.cgm.clickboxapi.dto.EMailModel;
import com.cz.cgm.clickboxapi.dto.LoggedUserDto;
import com.cz.cgm.clickboxapi.dto.LoginModel;
import com.cz.cgm.clickboxapi.dto.MailUserMappingDto;
import com.cz.cgm.clickboxapi.dto.MetaDataDto;
import com.cz.cgm.clickboxapi.dto.SecureMailDto;
import com.cz.cgm.clickboxapi.dto.SecureMailModel;
import com.cz.cgm.clickboxapi.dto.Type;
import com.cz.cgm.clickboxapi.institution.exchange.LoginInstitutionRequest;
import com.cz.cgm.clickboxapi.registration.EmailGenerator;
import com.cz.cgm.clickboxapi.registration.BlacklistedWords;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ClickboxRestApiServiceTest {

    /**
     * JUnit supplies a fresh temporary directory per test, used for attachments and for download
     * targets.
     */
    @TempDir
    Path dir;

    @Test
    void generatesFreeInstitutionAddress() {
        // The generated address must be six lowercase letters on the practice mail domain, not
        // blacklisted, and reported free by existsInstitution, which answers with the string
        // "false" rather than a boolean.
        String email = new EmailGenerator(CLICKBOX).institutionEmailGenerate();
        assertTrue(email.matches("[a-z]{6}@practice-mail.example"), email);
        assertFalse(BlacklistedWords.isBlacklisted(email));
        assertEquals("false", CLICKBOX.existsInstitution(email));
    }

    @Test
    void activatesAccountAndLogsIn() {
        String id = (String) registerAndLogin("Account").get("vxinstitutionuid");
        String jwt = INSTITUTIONS.getJwtToken(id);
        // The activation answer echoes the requested address, which later steps reuse as the
        // user's email.
        EMailModel answer = CLICKBOX.activation(jwt, "account-" + id + "@practice-mail.example", "cs");
        assertEquals("account-" + id + "@practice-mail.example", answer.getEMail());
        assertTrue(CLICKBOX.activateAddress(jwt));

        // Logging in the life user only works after the address is activated, and its body must
        // carry an X.509 certificate.
        ResponseEntity<LoginModel> login = CLICKBOX.loginLifeUser(jwt);
        assertNotNull(login.getBody().getX509Certificate());
        LoggedUserDto user = CLICKBOX.createUserFromLoggedInstitution(id, "Jan", "Novák", answer.getEMail());
        // The session id returned here is the handle for the claim checks below and for every
        // later mailbox call.
        assertNotNull(user.getJSessionId());
        assertEquals(id, user.getInstitutionUid());
        assertTrue(CLICKBOX.existClaim(id, user.getJSessionId()));
        assertTrue(CLICKBOX.infoClaim(id, user.getJSessionId()).contains(answer.getEMail()));
        assertTrue(CLICKBOX.getDomainNames().contains("practice-mail.example"));
    }

    @Test
    void sendsReadsAndDownloadsSecureMail() throws Exception {
        LoggedUserDto sender = clickboxUser("Sender");
        LoggedUserDto receiver = clickboxUser("Receiver");
        // The cutoff is one second before now, in epoch milliseconds, so the mail sent below falls
        // after it when getInboxMessages and getOutboxMessages filter by time.
        long before = System.currentTimeMillis() - 1000;
        Path file = Files.writeString(dir.resolve("report.txt"), "lab results: ok");
        SendMailRequest request = mail(sender, receiver.getEmail(), file);

        assertTrue(CLICKBOX.sendMail(request, sender).getStatusCode().is2xxSuccessful());

        LoginInstitutionRequest receiverLogin = login(receiver);
        // The receiver's account is new, so exactly one unread mail is expected.
        assertEquals(1, CLICKBOX.getNumOfUnreadMails(receiver.getJSessionId()));
        assertEquals(Map.of("new", 1), CLICKBOX.getInboxAllNew(receiverLogin).getBody());
        // box reads the list under a key that differs by call: "inbox" here, "INBOX" for
        // getMessages and "outbox" for the outbox.
        List<Map<String, Object>> inbox = box(CLICKBOX.getInboxMessages(receiverLogin, before), "inbox");
        assertEquals("Results", ((MetaDataDto) inbox.get(0).get("metadata")).getSubject());
        assertEquals(sender.getEmail(), inbox.get(0).get("from"));
        // getMessages takes a LocalDateTime one minute back instead of epoch milliseconds and
        // exposes the request's reference on each entry.
        List<Map<String, Object>> paged = box(CLICKBOX.getMessages(receiverLogin, "INBOX", LocalDateTime.now().minusMinutes(1)), "INBOX");
        assertEquals(request.getReference(), paged.get(0).get("reference"));
        List<Map<String, Object>> outbox = box(CLICKBOX.getOutboxMessages(login(sender), before), "outbox");
        assertEquals("lab results: ok", ((MetaDataDto) outbox.get(0).get("metadata")).getBodyHTMLEditor());
        // A cutoff one minute in the future must give an empty outbox, which shows that the time
        // argument actually filters.
        assertTrue(box(CLICKBOX.getOutboxMessages(login(sender), System.currentTimeMillis() + 60_000), "outbox").isEmpty());

        Path overrides = Files.createDirectory(dir.resolve("from-sender"));
        // The map from sender address to directory overrides the inbox directory for mail from
        // that sender, so the file lands in overrides. The result is keyed by mail reference, then
        // holds a list of maps from file id to saved path.
        Map<String, List<Map<String, Path>>> downloaded = CLICKBOX.downloadInbox(receiver, LocalDateTime.now(), null,
                Files.createDirectory(dir.resolve("inbox")), Map.of(sender.getEmail(), overrides.toString()));
        assertEquals(overrides.resolve("report.txt"), downloaded.get(request.getReference()).get(0).get("att-" + request.getReference()));
        assertEquals("lab results: ok", Files.readString(overrides.resolve("report.txt")));
        // The assertion only requires that the mapping at index 1 carries a non-empty service
        // status.
        MailUserMappingDto[] status = CLICKBOX.getMailStatus(receiver.getJSessionId(), request.getReference());
        assertFalse(status[1].getServiceStatus().isEmpty());

        SecureMailModel received = CLICKBOX.getInbox(receiver.getJSessionId())[0];
        Path again = Files.createDirectory(dir.resolve("again"));
        // The same attachment is downloaded again from the SecureMailModel, and its bytes must
        // match the original file exactly.
        CLICKBOX.downloadFilesFromMessage(again, receiver, received);
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(again.resolve("report.txt")));
        SecureMailDto sent = CLICKBOX.getOutbox(sender.getJSessionId())[0];
        Path sentDir = Files.createDirectory(dir.resolve("sent"));
        // Outbox metadata is encrypted. The session key is first fetched by reference, then
        // decrypted together with the metadata using the sender's private key. Only the resulting
        // MetaDataDto lets downloadFilesFromOutboxMessage save the file.
        MetaDataDto metaData = CLICKBOX.decryptMail(CLICKBOX.getSessionKey(sent.getReference(), sender.getJSessionId()).getCryptedSessionKey(),
                sent.getMetaData(), sender.getPrivateKey());
        CLICKBOX.downloadFilesFromOutboxMessage(sentDir, sender, sent, metaData);
        assertEquals("lab results: ok", Files.readString(sentDir.resolve("report.txt")));

        assertEquals(receiver.getInstitutionUid(), CLICKBOX.getContact(sender.getJSessionId(), receiver.getEmail()).getCgmNumber());
        assertEquals(receiver.getEmail(), CLICKBOX.getUserContacts(sender.getJSessionId())[0].getMailAddress());
        // The mailbox size comes back as text, and its fileSizeUsed must equal the size recorded
        // for the single stored attachment.
        assertTrue(CLICKBOX.getMailboxSize(receiver.getJSessionId()).contains("\"fileSizeUsed\":" + sent.getMailS3MappingDtos().get(0).getSize()));

        // Marking the receiver's own mapping as trash and posting it moves the mail out of the
        // inbox into trash. deleteTrash by reference then empties the trash.
        MailUserMappingDto own = received.getSecureMail().getMailUserMappingDtos().get(0);
        own.setTrash(true);
        CLICKBOX.updateMailStatus(List.of(own), receiver.getJSessionId());
        assertEquals(0, CLICKBOX.getInbox(receiver.getJSessionId()).length);
        assertEquals(request.getReference(), CLICKBOX.getTrash(receiver.getJSessionId())[0].getSecureMail().getReference());
        CLICKBOX.deleteTrash(receiver.getJSessionId(), request.getReference());
        assertEquals(0, CLICKBOX.getTrash(receiver.getJSessionId()).length);
    }

    @Test
    void sendsToUnregisteredAddressWithCachedKey() throws Exception {
        LoggedUserDto sender = clickboxUser("Lonely");
        // The receiver is a random address on a domain no test registers, so sendMail has to
        // handle a recipient with no account.
        SendMailRequest request = mail(sender, "patient-" + UUID.randomUUID() + "@elsewhere.example",
                Files.writeString(dir.resolve("note.txt"), "note"));

        assertEquals(HttpStatus.OK, CLICKBOX.sendMail(request, sender).getStatusCode());

        // The mapping at index 1 is the receiver's, as the check on getUser shows. Its template
        // type REGISTRATION marks it as a recipient without an account.
        MailUserMappingDto receiver = CLICKBOX.getOutbox(sender.getJSessionId())[0].getMailUserMappingDtos().get(1);
        assertEquals(request.getReceiver(), receiver.getUser());
        assertEquals(Type.REGISTRATION, receiver.getTemplateInfo().getType());
    }

    @Test
    void sendMailNamesTheMissingField() {
        LoggedUserDto sender = clickboxUser("Forgetful");
        SendMailRequest request = mail(sender, "someone@elsewhere.example", null);
        // Clearing the receiver gender makes sendMail fail before anything is sent, with a
        // ClickboxException whose message names the missing field.
        request.setReceivergender(null);

        ClickboxException error = assertThrows(ClickboxException.class, () -> CLICKBOX.sendMail(request, sender));
        assertEquals("No receiver gender", error.getMessage());

        // The public key is Base64 of plain text, not an encoded key, so uploadSessionKey must
        // surface the failure as a ClickboxException.
        ContactDto malformedKey = ContactDto.builder().cgmNumber("other").publicKey(Base64.getEncoder().encodeToString("no key".getBytes())).build();
        assertThrows(ClickboxException.class, () -> CLICKBOX.uploadSessionKey(false, "other", "ref", VxCrypto.getRandomKey(), null,
                sender.getJSessionId(), malformedKey, new ContactDto[0]));
    }

    @Test
    void createsSingleSignOnLink() {
        LoggedUserDto user = clickboxUser("Sso");
        // The body is a map whose "sso" value is a Base64 link. After decoding, it must start with
        // the mailbox single sign-on path and carry a jwt parameter.
        ResponseEntity<?> sso = CLICKBOX.getSSO(login(user), true);

        assertEquals(HttpStatus.OK, sso.getStatusCode());
        String link = Converters.base64Decode(((Map<?, ?>) sso.getBody()).get("sso").toString());
        assertTrue(link.startsWith("https://mailbox.vendor.example/clickbox/cs/#/singleSignOn?purpose="), link);
        assertTrue(link.contains("&jwt="));

        // This institution is registered and logged in but has no activated Clickbox address, so
        // getSSO answers UNAUTHORIZED instead of a link.
        LoginInstitutionRequest withoutAddress = new LoginInstitutionRequest();
        withoutAddress.setVxinstitutionuid((String) registerAndLogin("NoAddress").get("vxinstitutionuid"));
        withoutAddress.setInstitutionkey("key");
        withoutAddress.setLanguage("cs");
        assertEquals(HttpStatus.UNAUTHORIZED, CLICKBOX.getSSO(withoutAddress, true).getStatusCode());
    }

    @Test
    void managesClickboxProperties() {
        LoggedUserDto user = clickboxUser("Props");
        String session = user.getJSessionId();
        // Properties are created, read back, updated, found in the full listing by id, deleted,
        // and created again with a null language.
        CLICKBOX.createClickboxProperties(List.of(ClickboxPropertyDto.builder().name("signature").value("MUDr. X").build()), session, "cs");
        ClickboxPropertyDto created = CLICKBOX.getClickboxProperties(session)[0];
        assertEquals("MUDr. X", created.getValue());

        created.setValue("MUDr. Y");
        CLICKBOX.updateClickboxProperties(List.of(created), session, "cs");
        assertEquals("MUDr. Y", CLICKBOX.getClickboxProperties(session)[0].getValue());
        // The full listing takes 0, 1000 and three text filters, and it must include the updated
        // property by its id.
        assertTrue(CLICKBOX.getClickboxPropertiesAll(0, 1000, "CZ", "token", "sign").getClickboxPropertyDtoList()
                .stream().anyMatch(p -> p.getId().equals(created.getId())));
        CLICKBOX.deleteClickboxProperties(created.getId(), session, "cs");
        assertEquals(0, CLICKBOX.getClickboxProperties(session).length);
        // A null language is accepted on create.
        CLICKBOX.createClickboxProperties(List.of(ClickboxPropertyDto.builder().name("stamp").value("S").build()), session, null);
        assertEquals("S", CLICKBOX.getClickboxProperties(session)[0].getValue());
    }

    /**
     * Fills every field sendMail needs, with a fresh reference and a transaction derived from it.
     * The attachment's file id is "att-" plus the reference, which is the key the download
     * assertions look up; passing null skips attachments.
     */
    private static SendMailRequest mail(LoggedUserDto sender, String receiver, Path attachment) {
        SendMailRequest request = new SendMailRequest();
        String reference = UUID.randomUUID().toString();
        request.setVxinstitutionuid(sender.getInstitutionUid());
        request.setInstitutionkey("key");
        request.setLanguage("cs");
        request.setReference(reference);
        request.setTransaction("tx-" + reference);
        request.setSender(sender.getEmail());
        request.setSendergender("m");
        request.setReceiver(receiver);
        request.setReceivergender("f");
        request.setSubject("Results");
        request.setText("lab results: ok");
        if (attachment != null) {
            AttachmentsRequest file = new AttachmentsRequest();
            file.setFileid("att-" + reference);
            file.setFilepath(attachment.toString());
            request.setAttachments(List.of(file));
        }
        return request;
    }

    /**
     * Builds the login request that the listing and SSO calls take, using the user's uid and email
     * and the fixed key "key".
     */
    private static LoginInstitutionRequest login(LoggedUserDto user) {
        LoginInstitutionRequest request = new LoginInstitutionRequest();
        request.setVxinstitutionuid(user.getInstitutionUid());
        request.setInstitutionkey("key");
        request.setEmail(user.getEmail());
        request.setLanguage("cs");
        return request;
    }

    /**
     * The unchecked cast expects the body to be a Map whose value under name is a list of maps;
     * any other shape throws ClassCastException when the test reads it.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> box(ResponseEntity<?> response, String name) {
        return (List<Map<String, Object>>) ((Map<String, Object>) response.getBody()).get(name);
    }
}
