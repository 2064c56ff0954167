/*
 * File name and checksum of a stored item, referenced from both StoredData and StoredDataSnapshot,
 * with plain getters and setters and no validation.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class StoredDataDetails {
    private String fileName;
    private String checksum;

    public String getFileName() {
        return fileName;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
