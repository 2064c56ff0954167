/*
 * Bottom level of the customer data nesting: one tarif value together with when it was initialized
 * and last modified.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.time.LocalDateTime;

public class CustomerDataResponseLifeInstitutionTarif {
    private String value;
    /**
     * Both times are LocalDateTime, which carries no zone or offset, and the class enforces no
     * order between initializedAt and lastModifiedAt.
     */
    private LocalDateTime initializedAt;
    private LocalDateTime lastModifiedAt;

    public String getValue() {
        return value;
    }

    public LocalDateTime getInitializedAt() {
        return initializedAt;
    }

    public LocalDateTime getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInitializedAt(LocalDateTime initializedAt) {
        this.initializedAt = initializedAt;
    }

    public void setLastModifiedAt(LocalDateTime lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }
}
