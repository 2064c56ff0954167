// Stand-in for the CGM LIFE SDK (com.cgm.life): an organization identification (e.g. type CGM-Nr), written from this project's calls.
package com.cgm.life.shared.cdm;

public class OrganizationIdentification {

    private String type;
    private String identificationNumber;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }
}
