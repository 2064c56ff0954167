/*
 * Request holder for depositing data: a sapId, a dataType given as a string, the
 * StoredDataDetails, and metadata as a string.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class DepositDataRequest {
    private String sapId;
    /**
     * A plain string, not a DataType object, and nothing here checks it against any known type.
     */
    private String dataType;
    private StoredDataDetails dataDetails;
    /**
     * One opaque string; any structure inside it is not parsed in this class.
     */
    private String metadata;

    public String getSapId() {
        return sapId;
    }

    public String getDataType() {
        return dataType;
    }

    public StoredDataDetails getDataDetails() {
        return dataDetails;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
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
}
