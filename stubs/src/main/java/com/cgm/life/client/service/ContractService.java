// Stand-in for the CGM LIFE SDK (com.cgm.life): contracts for enrollment and the service status of a participant, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.common.exceptions.ElementNotFoundException;
import com.cgm.life.contract.dto.CMTExternal;
import com.cgm.life.contract.dto.ContractModuleTypeDocument;
import com.cgm.life.contract.dto.ContractTypeSuite;
import com.cgm.life.contract.dto.ParticipantType;
import com.cgm.life.contract.dto.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class ContractService {

    private final LoginService loginService;

    public ContractService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** One suite for the region: the base contract ESRV_BASIC_PHYSICIAN_INST_<region> with its documents, no sub-contracts. */
    public List<ContractTypeSuite> findContractTypeSuitesForEnrollment(String suiteIdentifier,
            ParticipantType participantType, String participantId, String region, String actingSamClient,
            String service, String language) {
        if (region == null || region.isBlank()) {
            throw new IllegalArgumentException("A region is needed to find contracts for enrollment");
        }
        String identifier = LifePlatform.baseContractIdentifier(region);
        List<ContractModuleTypeDocument> documents = new ArrayList<>();
        for (String documentIdentifier : LifePlatform.documentIdentifiers(identifier)) {
            ContractModuleTypeDocument document = new ContractModuleTypeDocument();
            document.setIdentifier(documentIdentifier);
            documents.add(document);
        }
        CMTExternal baseContract = new CMTExternal();
        baseContract.setIdentifier(identifier);
        baseContract.setContractModuleTypeDocuments(documents);
        ContractTypeSuite suite = new ContractTypeSuite();
        suite.setBaseContractModule(baseContract);
        suite.setSubContractModules(new ArrayList<>());
        List<ContractTypeSuite> suites = new ArrayList<>();
        suites.add(suite);
        return suites;
    }

    /** ENROLLED, as the stand-in activates no institution; needs a login. */
    public ServiceStatus getServiceStatusOfParticipant(String serviceId) {
        LifePlatform.Institution institution = loginService.institution();
        if (serviceId == null || !serviceId.equals(institution.service)) {
            throw new ElementNotFoundException("Participant " + institution.id + " is not enrolled in service " + serviceId);
        }
        return ServiceStatus.ENROLLED;
    }
}
