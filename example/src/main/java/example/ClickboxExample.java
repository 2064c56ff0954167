/*
 * Runs one end-to-end Clickbox exchange against the central server URL given as the first
 * argument. The practice helper registers an institution, logs it in, activates a Clickbox address
 * with that institution's JWT and returns the resulting user. main does this for a sender and a
 * receiver, then sends one mail with a temporary text file attached. The receiver's inbox is
 * downloaded into a fresh temporary directory, and the files found under the mail's reference are
 * printed. Both services share one ShellService instance, and all institutions are logged out at
 * the end.
 */
package example;

import com.cz.cgm.clickboxapi.api.ClickboxRestApiService;
import com.cz.cgm.clickboxapi.api.exchange.AttachmentsRequest;
import com.cz.cgm.clickboxapi.api.exchange.SendMailRequest;
import com.cz.cgm.clickboxapi.common.service.ShellService;
import com.cz.cgm.clickboxapi.dto.LoggedUserDto;
import com.cz.cgm.clickboxapi.institution.InstitutionService;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataPractice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.client.RestTemplate;

/**
 * Registers two practices on the LIFE stand-in, gives them Clickbox addresses, sends a mail with one attachment from
 * the first to the second and lets the second download it. Argument: the stand-in central server's URL.
 */
public class ClickboxExample {

    public static void main(String[] args) throws Exception {
        // Falls back to a local server on port 8089 when no argument is passed.
        String centralServer = args.length > 0 ? args[0] : "http://localhost:8089";
        ShellService shellService = new ShellService(new ConcurrentHashMap<>(), false);
        InstitutionService institutions = new InstitutionService(shellService);
        ClickboxRestApiService clickbox = new ClickboxRestApiService(shellService, false, centralServer, new RestTemplate());

        LoggedUserDto sender = practice(institutions, clickbox, "Ordinace Praha");
        LoggedUserDto receiver = practice(institutions, clickbox, "Ordinace Brno");

        // The attachment's content is written to a temporary file first, because the request
        // carries only a path to it and not the content itself.
        Path report = Files.writeString(Files.createTempFile("report", ".txt"), "Laboratorní výsledky: v normě");
        AttachmentsRequest attachment = new AttachmentsRequest();
        attachment.setFileid(UUID.randomUUID().toString());
        attachment.setFilepath(report.toString());
        attachment.setFilename("vysledky.txt");
        SendMailRequest mail = new SendMailRequest();
        mail.setVxinstitutionuid(sender.getInstitutionUid());
        mail.setInstitutionkey("-");
        mail.setLanguage("cs");
        mail.setReference(UUID.randomUUID().toString());
        mail.setTransaction(UUID.randomUUID().toString());
        mail.setSender(sender.getEmail());
        mail.setSendergender("m");
        mail.setReceiver(receiver.getEmail());
        mail.setReceivergender("f");
        mail.setSubject("Výsledky");
        mail.setText("Dobrý den, posílám výsledky.");
        mail.setAttachments(List.of(attachment));
        System.out.println("Sent: " + clickbox.sendMail(mail, sender).getStatusCode());

        Path inbox = Files.createTempDirectory("inbox");
        Map<String, List<Map<String, Path>>> downloaded = clickbox.downloadInbox(receiver, LocalDateTime.now(), null, inbox, null);
        // Looking up by the reference generated for the mail above selects this mail's files, so
        // other mails in the inbox are not printed.
        for (Map<String, Path> file : downloaded.get(mail.getReference())) {
            for (Path path : file.values()) {
                System.out.println("Received " + path + ": " + Files.readString(path));
            }
        }
        institutions.logoutAllInstitutions();
    }

    private static LoggedUserDto practice(InstitutionService institutions, ClickboxRestApiService clickbox, String name) {
        // A random UUID as the local part gives a new registration e-mail on every run.
        String email = UUID.randomUUID() + "@practice.example";
        Map<String, Object> registered = institutions.registerInstitution(RegistrationDataPractice.builder()
                .name(name).countrycode("CZ").street("Hlavní").housenumber("1").city("Praha").postalcode("11000")
                .phoneoffice("+420200000000").phonemobile("+420600000000").email(email).build());
        String id = (String) registered.get("vxinstitutionuid");
        institutions.loginInstitution(id, (String) registered.get("institutionkey"), null);
        // Builds the Clickbox address from the first eight characters of the e-mail, which are the
        // UUID's leading hex group; for example, 3f2a9c1b-... becomes
        // 3f2a9c1b@practice-mail.example.
        String address = email.substring(0, 8) + "@practice-mail.example";
        // Runs after the login and passes the JWT fetched for the same institution uid.
        clickbox.activation(institutions.getJwtToken(id), address, "cs");
        System.out.println("Registered " + name + ": " + id + ", Clickbox address " + address);
        return clickbox.createUserFromLoggedInstitution(id, name, "", address);
    }
}
