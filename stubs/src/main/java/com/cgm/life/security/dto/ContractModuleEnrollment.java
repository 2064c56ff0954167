// Stand-in for the CGM LIFE SDK (com.cgm.life): the enrollment in one contract module, written from this project's calls.
package com.cgm.life.security.dto;

import java.util.List;

public class ContractModuleEnrollment {

    private String identifierOfDesiredCMT;
    private List<String> confirmedDocuments;

    public String getIdentifierOfDesiredCMT() {
        return identifierOfDesiredCMT;
    }

    public void setIdentifierOfDesiredCMT(String identifierOfDesiredCMT) {
        this.identifierOfDesiredCMT = identifierOfDesiredCMT;
    }

    public List<String> getConfirmedDocuments() {
        return confirmedDocuments;
    }

    public void setConfirmedDocuments(List<String> confirmedDocuments) {
        this.confirmedDocuments = confirmedDocuments;
    }
}
