/*
 * Plain mutable holder for a login request: institution uid, institution key, e-mail and language,
 * each with its own getter and setter. It has no validation, equals or JSON annotations, so any
 * field stays null until it is set.
 */
package com.cz.cgm.clickboxapi.institution.exchange;

public class LoginInstitutionRequest {
    private String vxinstitutionuid;
    private String institutionkey;
    private String email;
    private String language;

    public String getVxinstitutionuid() {
        return vxinstitutionuid;
    }

    public String getInstitutionkey() {
        return institutionkey;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }

    public void setVxinstitutionuid(String vxinstitutionuid) {
        this.vxinstitutionuid = vxinstitutionuid;
    }

    public void setInstitutionkey(String institutionkey) {
        this.institutionkey = institutionkey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
