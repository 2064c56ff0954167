// Stand-in for the CGM LIFE SDK (com.cgm.life): a document of a contract module type, written from this project's calls.
package com.cgm.life.contract.dto;

public class ContractModuleTypeDocument {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
