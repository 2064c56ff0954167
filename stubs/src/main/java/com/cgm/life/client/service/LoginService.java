// Stand-in for the CGM LIFE SDK (com.cgm.life): login, logout and Super PIN of one shell, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.client.util.ClientLoginResult;
import com.cgm.life.common.exceptions.NotAuthorizedException;
import com.cgm.life.security.exceptions.AuthenticationException;

import java.security.MessageDigest;

public class LoginService {

    private volatile LoginState loginState;

    /** Logs the institution in with its institution key; unknown id: NotAuthorizedException, wrong key: AuthenticationException. */
    public ClientLoginResult institutionLogin(String institutionId, byte[] institutionKey, String credentialType) {
        LifePlatform.Institution institution = LifePlatform.get(institutionId);
        if (institution == null) {
            throw new NotAuthorizedException("Unknown institution: " + institutionId);
        }
        if (!LifePlatform.SOFTWARE_KEY.equals(credentialType)) {
            throw new AuthenticationException("Unsupported credential type: " + credentialType);
        }
        if (institutionKey == null || !MessageDigest.isEqual(institution.institutionKey, institutionKey)) {
            throw new AuthenticationException("Wrong institution key for institution " + institutionId);
        }
        loginState = new LoginState(institution);
        return ClientLoginResult.SUCCESS;
    }

    public void logout() {
        loginState = null;
    }

    public boolean isLoggedIn() {
        return loginState != null;
    }

    /** The login state; NotAuthorizedException when not logged in. */
    public LoginState getLoginState() {
        LoginState state = loginState;
        if (state == null) {
            throw new NotAuthorizedException("Not logged in");
        }
        return state;
    }

    public boolean hasSuperPinCredential() {
        return institution().superPinActive;
    }

    /** Gives a random 8-digit Super PIN, pending until activated. */
    public String generateSuperPin() {
        LifePlatform.Institution institution = institution();
        String superPin = LifePlatform.randomDigits(8);
        institution.pendingSuperPin = superPin;
        return superPin;
    }

    /** Activates the pending Super PIN; any other PIN gives AuthenticationException. */
    public void activateSuperPin(String currentSuperPin, String superPin) {
        LifePlatform.Institution institution = institution();
        synchronized (institution) {
            String pending = institution.pendingSuperPin;
            if (pending == null || !pending.equals(superPin)) {
                throw new AuthenticationException("Super PIN does not match the generated one");
            }
            institution.superPinActive = true;
            institution.pendingSuperPin = null;
        }
    }

    /** The logged-in institution; NotAuthorizedException when not logged in. */
    LifePlatform.Institution institution() {
        return LifePlatform.find(getLoginState().getParticipantId());
    }
}
