// Stand-in for the Clickbox server and its secure file transfer (accounts, contacts, keys, mail, attachments,
// single sign-on, properties), served by StandInServer in memory from what was sent to it.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SigningKeyResolverAdapter;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.fileupload.FileItem;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import stubs.server.StandInServer.HttpError;
import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.Response;

class ClickboxStandIn {

    private static final long MAX_MAILBOX_SIZE = 100L * 1024 * 1024;
    private static final String[] HEADERS_KEPT = {"encryptedChecksum", "encryptedEjbcaSN", "encryptedSignature",
            "signatureHashAlgorithm", "filename", "contentLength", "expirationDate"};

    private final KeyPair authority;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Participant> participants = new LinkedHashMap<>();
    private final Map<String, Participant> sessions = new HashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, ObjectNode> sessionKeys = new HashMap<>();
    private final Map<String, ObjectNode> cachedKeys = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, ObjectNode> singleSignOns = new HashMap<>();
    private final Map<Integer, ObjectNode> properties = new LinkedHashMap<>();
    private final Map<Integer, String> propertyOwners = new HashMap<>();
    private int lastPropertyId;

    private static class Participant {
        String id;
        String claim;
        String name;
        String publicRc;
        String credentialKey;
        String email;
        boolean active;
        BigInteger certificateSerial;
        byte[] certificate;
    }

    private static class Mail {
        ObjectNode secureMail;
        long sentAt;
        String purpose;
    }

    private static class StoredFile {
        byte[] content;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    ClickboxStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            authority = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean handles(String path) {
        return path.matches("/(authentication|registration|configuration|mail|contact|pki|user|uploadS3|downloadS3)(/.*)?");
    }

    Response serve(Request request) throws Exception {
        String route = request.method + " " + request.path;
        String[] segments = request.path.split("/");
        if (route.equals("POST /authentication/login-life-user")) {
            return loginLifeUser(request);
        } else if (route.equals("POST /configuration/email-address")) {
            return setEmailAddress(request);
        } else if (route.equals("POST /configuration/activate")) {
            Participant participant = fromJwt(request);
            participant.active = participant.email != null;
            return Response.json(participant.active);
        } else if (route.equals("GET /configuration/domain-names")) {
            return Response.json(participants.values().stream().filter(p -> p.email != null)
                    .map(p -> p.email.substring(p.email.indexOf('@') + 1)).distinct().collect(Collectors.toList()));
        } else if (route.startsWith("GET /user/exists-institution/")) {
            return Response.text(200, String.valueOf(byEmail(segments[3]) != null));
        } else if (route.equals("GET /user/clickbox-property/all")) {
            return allProperties(request);
        } else if (route.startsWith("POST /uploadS3/")) {
            return upload(request, segments[3], segments[4]);
        } else if (route.startsWith("GET /downloadS3/")) {
            return download(request, segments[3], segments[5]);
        }
        Participant participant = fromSession(request);
        if (route.startsWith("GET /registration/exist-claim/")) {
            return Response.json(participants.values().stream().anyMatch(p -> p.claim.equals(segments[3])));
        } else if (route.startsWith("GET /authentication/login-information/")) {
            Participant known = participants.values().stream().filter(p -> p.claim.equals(segments[3])).findFirst()
                    .orElseThrow(() -> new HttpError(404, "Unknown claim " + segments[3]));
            return Response.json(StandInServer.JSON.createObjectNode().put("claim", known.claim).put("cgmNumber", known.id)
                    .put("email", known.email).put("active", known.active));
        } else if (route.equals("GET /contact/user-contacts")) {
            return Response.json(userContacts(participant));
        } else if (route.startsWith("GET /contact/")) {
            return Response.json(contact(segments[2], byEmail(segments[2])));
        } else if (route.equals("POST /pki/session-key")) {
            ObjectNode key = request.json(ObjectNode.class);
            sessionKeys.put(key.path("cgmNumber").asText() + "|" + key.path("purpose").asText(), key);
            return Response.json(true);
        } else if (route.startsWith("GET /pki/session-key/")) {
            return Response.json(Objects.requireNonNull(sessionKeys.get(participant.id + "|" + segments[3]),
                    () -> { throw new HttpError(404, "No session key for " + segments[3]); }));
        } else if (route.equals("POST /pki/cached-key")) {
            ObjectNode key = request.json(ObjectNode.class);
            cachedKeys.put(key.path("email").asText().toLowerCase() + "|" + key.path("reference").asText(), key);
            return Response.json(true);
        } else if (route.startsWith("GET /pki/working-credential-public-key/")) {
            BigInteger serial = new BigInteger(new String(Base64.getDecoder().decode(segments[3]), StandardCharsets.UTF_8));
            return Response.json(participants.values().stream().filter(p -> serial.equals(p.certificateSerial))
                    .map(p -> p.credentialKey).findFirst().orElseThrow(() -> new HttpError(404, "Unknown certificate " + serial)));
        } else if (route.equals("POST /authentication/upload-single-sign-on")) {
            ObjectNode sso = request.json(ObjectNode.class);
            String serial = new String(Base64.getDecoder().decode(sso.path("certificateSN").asText()), StandardCharsets.UTF_8);
            if (!serial.equals(String.valueOf(participant.certificateSerial))) {
                throw new HttpError(400, "The certificate " + serial + " is not the session's");
            }
            singleSignOns.put(serial, sso);
            return Response.text(200, "true");
        } else if (route.equals("POST /mail")) {
            return storeMail(participant, request.json(ObjectNode.class));
        } else if (route.startsWith("GET /mail/")) {
            return readMails(participant, request, segments);
        } else if (route.equals("POST /mail/status")) {
            for (JsonNode update : request.json(ArrayNode.class)) {
                ObjectNode mapping = ownMapping(participant, mail(update.path("reference").asText()).secureMail);
                update.fields().forEachRemaining(field -> {
                    if (!field.getKey().matches("reference|user|type|mailAddress")) {
                        mapping.set(field.getKey(), field.getValue());
                    }
                });
            }
            return Response.json(true);
        } else if (route.equals("DELETE /mail")) {
            ObjectNode mapping = ownMapping(participant, mail(request.param("reference")).secureMail);
            if (!mapping.path("trash").asBoolean()) {
                throw new HttpError(409, "Mail " + request.param("reference") + " is not in the trash");
            }
            mapping.put("erased", true);
            return Response.text(200, request.param("reference"));
        } else if (request.path.startsWith("/user/clickbox-property")) {
            return properties(participant, request, segments);
        }
        throw new HttpError(404, "No such endpoint: " + route);
    }

    private Response loginLifeUser(Request request) throws Exception {
        Participant participant = fromJwt(request);
        if (participant.email == null) {
            throw new HttpError(401, "Participant " + participant.id + " has no Clickbox address");
        }
        if (participant.certificate == null) {
            participant.certificateSerial = new BigInteger(64, random);
            Date now = new Date();
            participant.certificate = new JcaX509v3CertificateBuilder(new X500Name("CN=Clickbox stand-in authority"),
                    participant.certificateSerial, now, Date.from(now.toInstant().plus(365, ChronoUnit.DAYS)),
                    new X500Name("CN=" + participant.id), publicKey(participant.credentialKey))
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(authority.getPrivate())).getEncoded();
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, participant);
        ObjectNode loginModel = StandInServer.JSON.createObjectNode().put("claim", participant.claim)
                .put("x509Certificate", Base64.getEncoder().encodeToString(participant.certificate))
                .put("credentialClaimType", "INSTITUTION");
        loginModel.putObject("cgmNo").put("number", participant.id).put("person", false);
        return Response.json(loginModel).header("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
    }

    private Response setEmailAddress(Request request) throws Exception {
        Participant participant = fromJwt(request);
        String email = request.json(ObjectNode.class).path("eMail").asText("").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new HttpError(400, "Not an e-mail address: " + email);
        }
        Participant owner = byEmail(email);
        if (owner != null && owner != participant) {
            throw new HttpError(409, "The address " + email + " is taken");
        }
        boolean updated = participant.email != null && !participant.email.equals(email);
        participant.active = participant.active && !updated;
        participant.email = email;
        return Response.json(StandInServer.JSON.createObjectNode().put("email", email)
                .put("activationEMail", !participant.active).put("emailUpdated", updated));
    }

    private Response storeMail(Participant participant, ObjectNode sendMailModel) {
        Mail mail = new Mail();
        mail.secureMail = (ObjectNode) sendMailModel.path("email");
        mail.purpose = sendMailModel.path("purpose").asText(null);
        String reference = mail.secureMail.path("reference").asText("");
        if (reference.isEmpty() || mails.stream().anyMatch(m -> m.secureMail.path("reference").asText().equals(reference))) {
            throw new HttpError(400, "A mail needs a new reference: " + reference);
        }
        ObjectNode sender = ownMapping(participant, mail.secureMail);
        if (!sender.path("type").asText().equals("SENDER")) {
            throw new HttpError(403, "The session's participant is not the sender of " + reference);
        }
        mail.sentAt = System.currentTimeMillis();
        mail.secureMail.put("sendOn", LocalDateTime.ofInstant(Instant.ofEpochMilli(mail.sentAt), ZoneId.systemDefault()).withNano(0).toString());
        mail.secureMail.withArray("mailUserMappingDtos").forEach(mapping -> {
            if (!mapping.has("serviceStatus")) {
                ((ObjectNode) mapping).put("serviceStatus", "");
            }
        });
        mails.add(mail);
        return Response.text(200, reference);
    }

    private Response readMails(Participant participant, Request request, String[] segments) throws Exception {
        String box = segments[2];
        if (box.equals("status")) {
            Mail mail = mail(request.param("reference"));
            ownMapping(participant, mail.secureMail);
            return Response.json(mail.secureMail.get("mailUserMappingDtos"));
        } else if (box.equals("mailbox-size")) {
            long used = 0;
            for (Mail mail : boxOf(participant, "INBOX", 0)) {
                for (JsonNode s3 : mail.secureMail.withArray("mailS3MappingDtos")) {
                    used += s3.path("size").asLong();
                }
            }
            return Response.json(StandInServer.JSON.createObjectNode().put("fileSizeUsed", used).put("maxFileSize", MAX_MAILBOX_SIZE)
                    .put("fileSizeUsedPercentage", String.format(java.util.Locale.ROOT, "%.2f", 100.0 * used / MAX_MAILBOX_SIZE)));
        } else if (box.equals("outbox")) {
            ArrayNode outbox = StandInServer.JSON.createArrayNode();
            boxOf(participant, "OUTBOX", 0).forEach(mail -> outbox.add(ownFirst(participant, mail)));
            return Response.json(outbox);
        } else if (box.equals("mails")) {
            long since = LocalDateTime.parse(request.param("dateTime")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            int startAt = Integer.parseInt(request.param("startAt"));
            int maxResults = Integer.parseInt(request.param("maxResults"));
            List<Mail> found = boxOf(participant, segments[3].toUpperCase(), since);
            ObjectNode page = StandInServer.JSON.createObjectNode();
            page.set("secureMailModels", models(participant, found.subList(Math.min(startAt, found.size()),
                    Math.min(startAt + maxResults, found.size()))));
            return Response.json(page);
        }
        List<Mail> found;
        switch (box) {
            case "inbox": found = boxOf(participant, "INBOX", 0); break;
            case "trash": found = boxOf(participant, "TRASH", 0); break;
            case "new": found = boxOf(participant, "INBOX", Long.parseLong(request.param("date"))); break;
            case "all-new":
                found = boxOf(participant, "INBOX", 0).stream()
                        .filter(m -> !ownMapping(participant, m.secureMail).path("read").asBoolean()).collect(Collectors.toList());
                break;
            default: throw new HttpError(404, "No such mail endpoint: " + request.path);
        }
        return Response.json(models(participant, found));
    }

    private List<Mail> boxOf(Participant participant, String box, long since) {
        Predicate<JsonNode> inBox;
        switch (box) {
            case "INBOX": inBox = m -> m.path("type").asText().equals("RECEIVER") && !m.path("trash").asBoolean(); break;
            case "OUTBOX": inBox = m -> m.path("type").asText().equals("SENDER") && !m.path("trash").asBoolean(); break;
            case "TRASH": inBox = m -> m.path("trash").asBoolean(); break;
            default: inBox = m -> false;
        }
        return mails.stream().filter(mail -> mail.sentAt >= since && mappings(mail.secureMail)
                .filter(m -> isOwn(participant, m) && !m.path("erased").asBoolean()).anyMatch(inBox))
                .collect(Collectors.toList());
    }

    /** SecureMailModels: the mail with the participant's own mapping first, and the participant's session key for it. */
    private ArrayNode models(Participant participant, List<Mail> found) {
        ArrayNode models = StandInServer.JSON.createArrayNode();
        for (Mail mail : found) {
            ObjectNode model = models.addObject();
            model.set("secureMail", ownFirst(participant, mail));
            model.set("sessionKey", sessionKeys.get(participant.id + "|" + mail.secureMail.path("reference").asText()));
        }
        return models;
    }

    private ObjectNode ownFirst(Participant participant, Mail mail) {
        ObjectNode copy = mail.secureMail.deepCopy();
        List<JsonNode> ordered = mappings(copy).sorted((a, b) -> Boolean.compare(isOwn(participant, b), isOwn(participant, a)))
                .collect(Collectors.toList());
        copy.putArray("mailUserMappingDtos").addAll(ordered);
        return copy;
    }

    private ObjectNode ownMapping(Participant participant, ObjectNode secureMail) {
        return (ObjectNode) mappings(secureMail).filter(m -> isOwn(participant, m)).findFirst()
                .orElseThrow(() -> new HttpError(403, "Not a party of mail " + secureMail.path("reference").asText()));
    }

    private static java.util.stream.Stream<JsonNode> mappings(ObjectNode secureMail) {
        return StreamSupport.stream(secureMail.withArray("mailUserMappingDtos").spliterator(), false);
    }

    private static boolean isOwn(Participant participant, JsonNode mapping) {
        String user = mapping.path("user").asText();
        return user.equals(participant.id) || user.equalsIgnoreCase(String.valueOf(participant.email));
    }

    private Mail mail(String reference) {
        return mails.stream().filter(m -> m.secureMail.path("reference").asText().equals(reference)).findFirst()
                .orElseThrow(() -> new HttpError(404, "No mail " + reference));
    }

    private ArrayNode userContacts(Participant participant) {
        ArrayNode contacts = StandInServer.JSON.createArrayNode();
        mails.stream().filter(mail -> mappings(mail.secureMail).anyMatch(m -> isOwn(participant, m)))
                .flatMap(mail -> mappings(mail.secureMail))
                .map(m -> participants.get(m.path("user").asText()))
                .filter(p -> p != null && p != participant).distinct()
                .forEach(p -> contacts.add(contact(p.email, p)));
        return contacts;
    }

    /** A known address carries its CGM number, public RC key and physician flag; an unknown one only the address. */
    private ObjectNode contact(String email, Participant known) {
        ObjectNode contact = StandInServer.JSON.createObjectNode().put("mailAddress", email.toLowerCase());
        if (known != null) {
            contact.put("cgmNumber", known.id).put("publicKey", known.publicRc).put("familyName", known.name)
                    .put("contactStatus", known.active ? "ACTIVE" : "INACTIVE").put("physician", true);
        }
        return contact;
    }

    private Response upload(Request request, String participantId, String uuid) throws Exception {
        Participant participant = byCertificate(request, participantId);
        String checksum = URLDecoder.decode(request.header("checksum"), StandardCharsets.UTF_8);
        verify(participant, checksum, request.header("signature"));
        FileItem uploaded = request.parts().get("uploadedFile");
        if (uploaded == null) {
            throw new HttpError(400, "Missing part 'uploadedFile'");
        }
        MessageDigest digest = MessageDigest.getInstance(URLDecoder.decode(request.header("signatureHashAlgorithm"), StandardCharsets.UTF_8));
        if (!Base64.getEncoder().encodeToString(digest.digest(uploaded.get())).equals(checksum)) {
            throw new HttpError(400, "The checksum does not match the uploaded file");
        }
        StoredFile file = new StoredFile();
        file.content = uploaded.get();
        for (String name : HEADERS_KEPT) {
            file.headers.put(name, request.header(name));
        }
        files.put(uuid, file);
        return Response.text(200, uuid);
    }

    private Response download(Request request, String participantId, String reference) throws Exception {
        Participant participant = byCertificate(request, participantId);
        verify(participant, reference, request.header("signature"));
        StoredFile file = files.get(reference);
        if (file == null || !sessionKeys.containsKey(participant.id + "|" + reference)) {
            throw new HttpError(404, "No file " + reference + " for " + participantId);
        }
        Response response = new Response(200, "application/octet-stream", file.content);
        file.headers.forEach(response::header);
        return response;
    }

    /** The participant whose certificate has the fingerprint sent; it must be the one named in the URL. */
    private Participant byCertificate(Request request, String participantId) throws Exception {
        String fingerprint = URLDecoder.decode(String.valueOf(request.header("fingerprint")), StandardCharsets.UTF_8);
        for (Participant participant : participants.values()) {
            if (participant.certificate != null && participant.id.equals(participantId)
                    && hex(MessageDigest.getInstance("SHA-1").digest(participant.certificate)).equals(fingerprint)) {
                return participant;
            }
        }
        throw new HttpError(403, "No certificate " + fingerprint + " for " + participantId);
    }

    private void verify(Participant participant, String data, String urlEncodedSignature) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(publicKey(participant.credentialKey));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        if (urlEncodedSignature == null || !signature.verify(Base64.getDecoder().decode(URLDecoder.decode(urlEncodedSignature, StandardCharsets.UTF_8)))) {
            throw new HttpError(403, "Bad signature");
        }
    }

    private Response properties(Participant participant, Request request, String[] segments) throws Exception {
        switch (request.method) {
            case "GET":
                return Response.json(properties.entrySet().stream().filter(e -> propertyOwners.get(e.getKey()).equals(participant.id))
                        .map(Map.Entry::getValue).collect(Collectors.toList()));
            case "POST":
                for (JsonNode property : request.json(ArrayNode.class)) {
                    ObjectNode created = ((ObjectNode) property).put("id", ++lastPropertyId);
                    properties.put(lastPropertyId, created);
                    propertyOwners.put(lastPropertyId, participant.id);
                }
                return new Response(201, "text/plain", new byte[0]);
            case "PUT":
                for (JsonNode property : request.json(ArrayNode.class)) {
                    ownProperty(participant, property.path("id").asInt()).setAll((ObjectNode) property);
                }
                return Response.text(200, "updated");
            case "DELETE":
                int id = Integer.parseInt(segments[3]);
                ownProperty(participant, id);
                properties.remove(id);
                return Response.text(200, "deleted");
            default:
                throw new HttpError(405, request.method);
        }
    }

    private ObjectNode ownProperty(Participant participant, int id) {
        if (!properties.containsKey(id) || !propertyOwners.get(id).equals(participant.id)) {
            throw new HttpError(404, "No property " + id);
        }
        return properties.get(id);
    }

    private Response allProperties(Request request) throws Exception {
        int startAt = Integer.parseInt(request.param("startAt"));
        int maxResults = Integer.parseInt(request.param("maxResults"));
        List<ObjectNode> all = new ArrayList<>(properties.values());
        ObjectNode page = StandInServer.JSON.createObjectNode().put("total", all.size()).put("startAt", startAt).put("maxResults", maxResults);
        page.putArray("clickboxPropertyDtoList").addAll(all.subList(Math.min(startAt, all.size()), Math.min(startAt + maxResults, all.size())));
        return Response.json(page);
    }

    /** The participant that the LIFE JWT in X-CGM-AUTHORIZATION names, verified with the credential key it carries. */
    private Participant fromJwt(Request request) {
        String token = request.header("X-CGM-AUTHORIZATION");
        if (token == null) {
            throw new HttpError(401, "No LIFE token");
        }
        Claims claims;
        try {
            claims = Jwts.parserBuilder().setSigningKeyResolver(new SigningKeyResolverAdapter() {
                @Override
                public Key resolveSigningKey(JwsHeader header, Claims claims) {
                    return publicKey(claims.get("cred", String.class));
                }
            }).build().parseClaimsJws(token.replaceFirst("^Bearer ", "")).getBody();
        } catch (JwtException | IllegalArgumentException e) {
            throw new HttpError(401, "Invalid LIFE token: " + e.getMessage());
        }
        Participant participant = participants.computeIfAbsent(claims.getSubject(), id -> new Participant());
        participant.id = claims.getSubject();
        participant.claim = claims.get("claim", String.class);
        participant.name = claims.get("name", String.class);
        participant.publicRc = claims.get("rc", String.class);
        if (!claims.get("cred", String.class).equals(participant.credentialKey)) {
            participant.credentialKey = claims.get("cred", String.class);
            participant.certificate = null;
        }
        return participant;
    }

    private Participant fromSession(Request request) {
        String cookie = String.valueOf(request.header("Cookie"));
        Participant participant = sessions.get(cookie.replaceFirst(".*JSESSIONID=([^;]*).*", "$1"));
        if (participant == null) {
            throw new HttpError(401, "No session");
        }
        return participant;
    }

    private Participant byEmail(String email) {
        return participants.values().stream().filter(p -> email.equalsIgnoreCase(p.email)).findFirst().orElse(null);
    }

    private static PublicKey publicKey(String base64) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new HttpError(401, "Not an EC public key");
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
