// Stand-in for the CGM LIFE SDK (com.cgm.life): the public part of a credential (its claim), written from this project's calls.
package com.cgm.life.authentication;

public class PublicCredential {

    private final String claim;

    public PublicCredential(String claim) {
        this.claim = claim;
    }

    public String getClaim() {
        return claim;
    }
}
