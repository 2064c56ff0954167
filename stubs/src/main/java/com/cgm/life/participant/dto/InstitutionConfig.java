// Stand-in for the CGM LIFE SDK (com.cgm.life): the configuration of a logged-in institution, written from this project's calls.
package com.cgm.life.participant.dto;

import java.util.List;

public class InstitutionConfig {

    private String institutionId;
    private String cgmNumber;
    private String region;
    private String service;
    private List<String> contractIdentifiers;

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public String getCgmNumber() {
        return cgmNumber;
    }

    public void setCgmNumber(String cgmNumber) {
        this.cgmNumber = cgmNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public List<String> getContractIdentifiers() {
        return contractIdentifiers;
    }

    public void setContractIdentifiers(List<String> contractIdentifiers) {
        this.contractIdentifiers = contractIdentifiers;
    }
}
