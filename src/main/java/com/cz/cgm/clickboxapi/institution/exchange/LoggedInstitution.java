/*
 * Mutable holder for the result of an institution login: a JWT token, the institution UID and
 * three key strings. Each is exposed through a plain getter and setter that does no validation or
 * conversion, so any field may be null until it is set, and callers decide the format of every
 * value.
 */
package com.cz.cgm.clickboxapi.institution.exchange;

public class LoggedInstitution {
    private String jwtToken;
    private String institutionUid;
    private String publicKey;
    private String privateKey;
    private String credentialKey;

    public String getJwtToken() {
        return jwtToken;
    }

    public String getInstitutionUid() {
        return institutionUid;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getCredentialKey() {
        return credentialKey;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public void setInstitutionUid(String institutionUid) {
        this.institutionUid = institutionUid;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setCredentialKey(String credentialKey) {
        this.credentialKey = credentialKey;
    }
}
