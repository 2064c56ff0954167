// Stand-in for the CGM LIFE SDK (com.cgm.life): a participant of the platform, written from this project's calls.
package com.cgm.life.participant.dto;

public class Participant {
}
