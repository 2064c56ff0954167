/*
 * Builds one shared set of services for the tests and helpers that create logged-in institutions
 * on top of them. SERVER is started once per JVM, SHELLS holds a ShellService over a
 * ConcurrentHashMap, and both INSTITUTIONS and CLICKBOX are built over that same ShellService,
 * with CLICKBOX sending its requests to SERVER's URL through a plain RestTemplate. The helpers
 * must run in order: practice builds registration data, registerAndLogin registers and logs it in,
 * and clickboxUser then activates a Clickbox address with the institution's JWT before turning the
 * institution into a LoggedUserDto. Every test class that reads these static fields shares the
 * same server and shell state.
 */
package com.cz.cgm.clickboxapi;

import com.cz.cgm.clickboxapi.api.ClickboxRestApiService;
import com.cz.cgm.clickboxapi.common.service.ShellService;
import com.cz.cgm.clickboxapi.dto.LoggedUserDto;
import com.cz.cgm.clickboxapi.institution.InstitutionService;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataPractice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.client.RestTemplate;

import stubs.server.StandInServer;

/** The services built as a caller builds them, against the stand-in server that this JVM starts once. */
public final class StandIns {

    /**
     * Static fields initialize in text order, so SERVER must stay above CLICKBOX, which reads
     * SERVER.url() while it is being built.
     */
    public static final StandInServer SERVER = startServer();
    public static final ShellService SHELLS = new ShellService(new ConcurrentHashMap<>(), false);
    public static final InstitutionService INSTITUTIONS = new InstitutionService(SHELLS);
    public static final ClickboxRestApiService CLICKBOX = new ClickboxRestApiService(SHELLS, false, SERVER.url(), new RestTemplate());

    private StandIns() {
    }

    /**
     * A static initializer cannot throw a checked exception, so the IOException is wrapped; if the
     * server fails to start, StandIns fails to load and every test using it errors.
     */
    private static StandInServer startServer() {
        try {
            return StandInServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static RegistrationDataPractice practice(String name) {
        // The random UUID in the email keeps each registration distinct, so tests sharing one
        // server do not collide on addresses.
        return RegistrationDataPractice.builder().name(name).countrycode("CZ").street("Hlavní").housenumber("1")
                .city("Praha").postalcode("11000").phoneoffice("+420200000000").phonemobile("+420600000000")
                .email(UUID.randomUUID() + "@practice.example").build();
    }

    /** Registers a practice and logs it in; gives the registration's answer. */
    public static Map<String, Object> registerAndLogin(String name) {
        Map<String, Object> registered = INSTITUTIONS.registerInstitution(practice(name));
        // The uid and key are read back from the registration's answer map, so login depends on
        // registration having succeeded first.
        INSTITUTIONS.loginInstitution((String) registered.get("vxinstitutionuid"), (String) registered.get("institutionkey"), null);
        return registered;
    }

    /** A logged-in institution with a Clickbox address, as a Clickbox user. */
    public static LoggedUserDto clickboxUser(String name) {
        String id = (String) registerAndLogin(name).get("vxinstitutionuid");
        // The address is the lowercased name plus the first 8 characters of a random UUID, so
        // "Sender" yields something like "sender-1a2b3c4d" before the domain part.
        String address = name.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@practice-mail.example";
        // Activation with the institution's JWT has to happen before
        // createUserFromLoggedInstitution is called with the same address.
        CLICKBOX.activation(INSTITUTIONS.getJwtToken(id), address, "cs");
        return CLICKBOX.createUserFromLoggedInstitution(id, name, "Test", address);
    }
}
