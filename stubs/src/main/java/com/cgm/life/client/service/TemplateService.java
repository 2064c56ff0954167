// Stand-in for the CGM LIFE SDK (com.cgm.life): resource texts (the Super PIN letter template), written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.common.exceptions.ElementNotFoundException;

public class TemplateService {

    private static final String SUPER_PIN_TEMPLATE = "<html><body>"
            + "<p>{date}</p>"
            + "<h1>Super PIN</h1>"
            + "<p>Institution: {institutionName}</p>"
            + "<p>CGM number: {cgmNumber}</p>"
            + "<p>Super PIN: <b>{superPin}</b></p>"
            + "</body></html>";

    /** The plain HTML Super PIN template (category SuperPin) with {date} {institutionName} {cgmNumber} {superPin}. */
    public String findResourceText(String name, String locale, String type, String category, String module) {
        if (!LifePlatform.SUPER_PIN.equals(category)) {
            throw new ElementNotFoundException("No resource text " + name + " in category " + category);
        }
        return SUPER_PIN_TEMPLATE;
    }
}
