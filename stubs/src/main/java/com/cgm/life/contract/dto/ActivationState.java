// Stand-in for the CGM LIFE SDK (com.cgm.life): the activation state of a participant's account, written from this project's calls.
package com.cgm.life.contract.dto;

public enum ActivationState {
    /** Registered, not yet activated. */
    PENDING,
    /** The account has ended. */
    ENDED
}
