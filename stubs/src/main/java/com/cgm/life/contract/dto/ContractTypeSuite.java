// Stand-in for the CGM LIFE SDK (com.cgm.life): a base contract module with its sub-contract modules, written from this project's calls.
package com.cgm.life.contract.dto;

import java.util.List;

public class ContractTypeSuite {

    private CMTExternal baseContractModule;
    private List<CMTExternal> subContractModules;

    public CMTExternal getBaseContractModule() {
        return baseContractModule;
    }

    public void setBaseContractModule(CMTExternal baseContractModule) {
        this.baseContractModule = baseContractModule;
    }

    public List<CMTExternal> getSubContractModules() {
        return subContractModules;
    }

    public void setSubContractModules(List<CMTExternal> subContractModules) {
        this.subContractModules = subContractModules;
    }
}
