// Stand-in for the CGM LIFE SDK (com.cgm.life): accounts (activation state, user names), written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.contract.dto.ActivationState;
import com.cgm.life.contract.dto.ParticipantType;

public class AccountService {

    private final LoginService loginService;

    public AccountService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** PENDING, as the stand-in activates no institution; unknown id: ElementNotFoundException; needs a login. */
    public ActivationState getActivationStateOfParticipant(String participantId, ParticipantType participantType) {
        loginService.getLoginState();
        LifePlatform.find(participantId);
        return ActivationState.PENDING;
    }

    /** True when a registered practice has this e-mail address (case-insensitive). */
    public boolean usernameExists(String username) {
        return LifePlatform.usernameExists(username);
    }
}
