/*
 * Holds one life activation key together with its cgmNumber, sapId, aisType and assignment status.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class LifeActivationKeyDto {
    private String lifeActivationKey;
    private String cgmNumber;
    private String sapId;
    private String aisType;
    /**
     * Takes a LifeActivationKeyStatus or null, and the setter accepts any value, so no order of
     * change between UNASSIGNED, ASSIGNMENT_INITIATED and ASSIGNED is enforced here.
     */
    private LifeActivationKeyStatus status;

    public String getLifeActivationKey() {
        return lifeActivationKey;
    }

    public String getCgmNumber() {
        return cgmNumber;
    }

    public String getSapId() {
        return sapId;
    }

    public String getAisType() {
        return aisType;
    }

    public LifeActivationKeyStatus getStatus() {
        return status;
    }

    public void setLifeActivationKey(String lifeActivationKey) {
        this.lifeActivationKey = lifeActivationKey;
    }

    public void setCgmNumber(String cgmNumber) {
        this.cgmNumber = cgmNumber;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public void setAisType(String aisType) {
        this.aisType = aisType;
    }

    public void setStatus(LifeActivationKeyStatus status) {
        this.status = status;
    }
}
