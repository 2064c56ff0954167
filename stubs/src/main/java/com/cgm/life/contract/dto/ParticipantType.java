// Stand-in for the CGM LIFE SDK (com.cgm.life): the kind of a participant, written from this project's calls.
package com.cgm.life.contract.dto;

public enum ParticipantType {
    INSTITUTION
}
