/*
 * Names the data to fetch by sapId and dataType string, the same two keys a DepositDataRequest
 * starts with.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class FetchDataRequest {
    private String sapId;
    private String dataType;

    public String getSapId() {
        return sapId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
