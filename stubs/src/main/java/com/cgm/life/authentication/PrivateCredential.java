// Stand-in for the CGM LIFE SDK (com.cgm.life): a credential with its private key (the institution key), written from this project's calls.
package com.cgm.life.authentication;

import java.security.PrivateKey;

public class PrivateCredential {

    private final PublicCredential publicCredential;
    private final PrivateKey privateKey;

    public PrivateCredential(PublicCredential publicCredential, PrivateKey privateKey) {
        this.publicCredential = publicCredential;
        this.privateKey = privateKey;
    }

    public PublicCredential getPublicCredential() {
        return publicCredential;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
