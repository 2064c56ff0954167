// Stand-in for the CGM LIFE SDK (com.cgm.life): participants of the platform, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.contract.dto.ParticipantType;
import com.cgm.life.participant.dto.Participant;

public class ParticipantService {

    private final LoginService loginService;

    public ParticipantService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** The participant with this id; ElementNotFoundException when unknown; needs a login. */
    public Participant getParticipant(String participantId) {
        loginService.getLoginState();
        LifePlatform.Institution institution = LifePlatform.find(participantId);
        Participant participant = new Participant();
        participant.setId(institution.id);
        participant.setName(institution.practice.getName());
        participant.setParticipantType(ParticipantType.INSTITUTION);
        return participant;
    }
}
