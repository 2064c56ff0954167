// Stand-in for the CGM LIFE SDK (com.cgm.life): the status of a participant in a service (e.g. LIFEESERVICES), written from this project's calls.
package com.cgm.life.contract.dto;

public enum ServiceStatus {
    /** Registered (enrolled in the service's contracts), not yet activated. */
    ENROLLED
}
