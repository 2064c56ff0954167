// Stand-in for the CGM LIFE SDK (com.cgm.life): a participant of the platform, written from this project's calls.
package com.cgm.life.participant.dto;

import com.cgm.life.contract.dto.ParticipantType;

public class Participant {

    private String id;
    private String name;
    private ParticipantType participantType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParticipantType getParticipantType() {
        return participantType;
    }

    public void setParticipantType(ParticipantType participantType) {
        this.participantType = participantType;
    }
}
