/*
 * Plain mutable holder for a storage request: identifiers for a corporate account, a tenant and a
 * life institution, a tarif, one ico and a list of icz values, a timestamp, an action of CREATE,
 * UPDATE or DELETE, and nested signature details. Every field starts as null and the class runs no
 * validation, so the code that reads it must handle absent values. The signatureInfo field nests
 * issuer, serial, validTo, fingerprint and a subject object.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;

public class DataStorageRequest {
    private String corporateAccountSapId;
    private String tenantSapId;
    private String lifeInstitutionUid;
    private String tarif;
    private String ico;
    /**
     * A list, unlike the single ico, so one request can carry several icz values next to one ico.
     */
    private List<String> icz;
    /**
     * Kept as a plain string, so no format or zone is parsed or checked here, unlike the
     * LocalDateTime fields on the response classes.
     */
    private String timestamp;
    /**
     * Null when unset; otherwise the enum type allows only CREATE, UPDATE or DELETE.
     */
    private DataStorageRequestAction action;
    private DataStorageRequestSignatureInfo signatureInfo;
    /**
     * Held apart from lifeInstitutionUid, and nothing in this class ties the two together.
     */
    private String lifeInstitutionKey;
    private String communicationEmail;

    public String getCorporateAccountSapId() {
        return corporateAccountSapId;
    }

    public String getTenantSapId() {
        return tenantSapId;
    }

    public String getLifeInstitutionUid() {
        return lifeInstitutionUid;
    }

    public String getTarif() {
        return tarif;
    }

    public String getIco() {
        return ico;
    }

    /**
     * Returns the stored list itself, so a caller that modifies the returned list changes this
     * request.
     */
    public List<String> getIcz() {
        return icz;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public DataStorageRequestAction getAction() {
        return action;
    }

    public DataStorageRequestSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public String getLifeInstitutionKey() {
        return lifeInstitutionKey;
    }

    public String getCommunicationEmail() {
        return communicationEmail;
    }

    public void setCorporateAccountSapId(String corporateAccountSapId) {
        this.corporateAccountSapId = corporateAccountSapId;
    }

    public void setTenantSapId(String tenantSapId) {
        this.tenantSapId = tenantSapId;
    }

    public void setLifeInstitutionUid(String lifeInstitutionUid) {
        this.lifeInstitutionUid = lifeInstitutionUid;
    }

    public void setTarif(String tarif) {
        this.tarif = tarif;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setIcz(List<String> icz) {
        this.icz = icz;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAction(DataStorageRequestAction action) {
        this.action = action;
    }

    public void setSignatureInfo(DataStorageRequestSignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    public void setLifeInstitutionKey(String lifeInstitutionKey) {
        this.lifeInstitutionKey = lifeInstitutionKey;
    }

    public void setCommunicationEmail(String communicationEmail) {
        this.communicationEmail = communicationEmail;
    }
}
