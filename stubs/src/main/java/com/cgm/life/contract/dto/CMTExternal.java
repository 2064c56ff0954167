// Stand-in for the CGM LIFE SDK (com.cgm.life): a contract module type, written from this project's calls.
package com.cgm.life.contract.dto;

import java.util.List;

public class CMTExternal {

    private String identifier;
    private List<ContractModuleTypeDocument> contractModuleTypeDocuments;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<ContractModuleTypeDocument> getContractModuleTypeDocuments() {
        return contractModuleTypeDocuments;
    }

    public void setContractModuleTypeDocuments(List<ContractModuleTypeDocument> contractModuleTypeDocuments) {
        this.contractModuleTypeDocuments = contractModuleTypeDocuments;
    }
}
