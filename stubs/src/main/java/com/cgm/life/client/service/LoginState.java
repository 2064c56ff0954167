// Stand-in for the CGM LIFE SDK (com.cgm.life): what a logged-in shell knows of its participant, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.participant.dto.PersonalData;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class LoginState {

    private final String participantId;
    private final String claim;
    private final String participantName;
    private final ECPublicKey publicRC;
    private final ECPrivateKey privateRC;
    private final ECPrivateKey credentialKey;

    LoginState(LifePlatform.Institution institution) {
        this.participantId = institution.id;
        this.claim = institution.id;
        this.participantName = institution.practice.getName();
        this.publicRC = (ECPublicKey) institution.rcKeys.getPublic();
        this.privateRC = (ECPrivateKey) institution.rcKeys.getPrivate();
        this.credentialKey = (ECPrivateKey) institution.credentialKeys.getPrivate();
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getClaim() {
        return claim;
    }

    public String getParticipantName() {
        return participantName;
    }

    public ECPublicKey getPublicRC() {
        return publicRC;
    }

    public ECPrivateKey getPrivateRC() {
        return privateRC;
    }

    public ECPrivateKey getCredentialKey() {
        return credentialKey;
    }

    /** Personal data of a person participant; an institution has none (null). */
    public PersonalData getPersonalData() {
        return null;
    }
}
