/*
 * Builds random institution email addresses and retries until one passes the blacklist and is not
 * already registered according to the REST service.
 */
package com.cz.cgm.clickboxapi.registration;

import com.cz.cgm.clickboxapi.api.ClickboxRestApiService;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.mifmif.common.regex.Generex;

public class EmailGenerator {

    private final ClickboxRestApiService clickboxRestApiService;

    public EmailGenerator(ClickboxRestApiService clickboxRestApiService) {
        this.clickboxRestApiService = clickboxRestApiService;
    }


    public String institutionEmailGenerate() {
        String souhlasky = "bcdfghjklmnprstvz";
        String samohlasky = "aeiouy";
        int counter = -1;

        // Six letters alternate consonant and vowel from these sets, e.g. "bakoti", giving 17³·6³
        // = 1,061,208 possible local parts.
        Generex generex = new Generex(String.format("[%s][%s][%s][%s][%s][%s]",
                souhlasky, samohlasky,
                souhlasky, samohlasky,
                souhlasky, samohlasky));
        try {
            String email;
            do {
                email = generex.random() + "@practice-mail.example";

                counter++;

            } while (!emailIsAvailableAndNotBlacklisted(email) && counter < 100);

            return email;
        } catch (ClickboxException e) {
            return null;
        }
    }


    private boolean emailIsAvailableAndNotBlacklisted(String email) {
        if (BlacklistedWords.isBlacklisted(email)) {
            return false;
        }

        try {
            // The service answer is text parsed as a boolean, so anything other than "true"
            // (ignoring case) counts as available.
            return !Boolean.parseBoolean(clickboxRestApiService.existsInstitution(email));
        } catch (Exception e) {
            throw new ClickboxException("Chyba při ověřování emailu");
        }
    }

}
