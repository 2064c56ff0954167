/*
 * Pairs a guid with a list of StoredData entries. The setter keeps the given list itself and does
 * not copy it.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;

public class FetchDataResponse {
    private String guid;
    private List<StoredData> storedData;

    public String getGuid() {
        return guid;
    }

    public List<StoredData> getStoredData() {
        return storedData;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setStoredData(List<StoredData> storedData) {
        this.storedData = storedData;
    }
}
