// Stand-in for the CGM LIFE SDK (com.cgm.life): participants of the platform, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.participant.dto.Participant;

public class ParticipantService {

    private final LoginService loginService;

    public ParticipantService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** The participant with this id; ElementNotFoundException when unknown; needs a login. */
    public Participant getParticipant(String participantId) {
        loginService.getLoginState();
        LifePlatform.find(participantId);
        return new Participant();
    }
}
