// Stand-in for the CGM LIFE SDK (com.cgm.life): the registration data of an institution, written from this project's calls.
package com.cgm.life.security.dto;

import java.util.List;

public class RegisterInstitution {

    private String actingSamClient;
    private String service;
    private String region;
    private List<ContractModuleEnrollment> contractModuleEnrollments;

    public void setActingSamClient(String actingSamClient) {
        this.actingSamClient = actingSamClient;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<ContractModuleEnrollment> getContractModuleEnrollments() {
        return contractModuleEnrollments;
    }

    public void setContractModuleEnrollments(List<ContractModuleEnrollment> contractModuleEnrollments) {
        this.contractModuleEnrollments = contractModuleEnrollments;
    }
}
