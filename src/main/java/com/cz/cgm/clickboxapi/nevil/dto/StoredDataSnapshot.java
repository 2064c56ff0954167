/*
 * Has the same four fields as StoredData but uses hand-written accessors instead of Lombok. It
 * therefore has no generated equals, hashCode or toString and compares by identity. The details
 * object is held by reference and is not copied.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.time.LocalDateTime;

public class StoredDataSnapshot {
    private String dataType;
    private StoredDataDetails dataDetails;
    private String metadata;
    private LocalDateTime storedAt;

    public String getDataType() {
        return dataType;
    }

    public StoredDataDetails getDataDetails() {
        return dataDetails;
    }

    public String getMetadata() {
        return metadata;
    }

    public LocalDateTime getStoredAt() {
        return storedAt;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataDetails(StoredDataDetails dataDetails) {
        this.dataDetails = dataDetails;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setStoredAt(LocalDateTime storedAt) {
        this.storedAt = storedAt;
    }
}
