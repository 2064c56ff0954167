/*
 * Turns registration form data into platform DTOs: a Practice with an address and contact entries,
 * and a RegisterInstitution that enrolls the institution in every contract module of one suite.
 * The two public methods are independent. createRegistrationData takes a Shell whose contract
 * service supplies the suite. The private helpers turn each module into an enrollment that lists
 * all of its document identifiers as confirmed.
 */
package com.cz.cgm.clickboxapi.registration;

import com.cgm.life.catalogs.dto.CommunicationType;
import com.cgm.life.catalogs.dto.Country;
import com.cgm.life.client.Shell;
import com.cgm.life.contract.dto.CMTExternal;
import com.cgm.life.contract.dto.ContractModuleTypeDocument;
import com.cgm.life.contract.dto.ContractTypeSuite;
import com.cgm.life.contract.dto.ParticipantType;
import com.cgm.life.practice.dto.Practice;
import com.cgm.life.security.dto.ContractModuleEnrollment;
import com.cgm.life.security.dto.RegisterInstitution;
import com.cgm.life.shared.cdm.Address;
import com.cgm.life.shared.cdm.Telecom;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataDto;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataPractice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class PracticeRegistration {

    /**
     * Copies the practice fields one-to-one; a null input or null email throws
     * NullPointerException, because the email is lowercased.
     */
    public Practice createPractice(RegistrationDataPractice registrationDataPractice) {
        Practice practice = new Practice();

        practice.setName(registrationDataPractice.getName());

        // The country is referenced by its code in catalog "Country_Id", version "1".
        Country country = new Country();
        country.setCode(registrationDataPractice.getCountrycode());
        country.setCatalogId("Country_Id");
        country.setCatalogVersion("1");

        Address address = new Address();
        address.setStreet(registrationDataPractice.getStreet());
        address.setHouseNumber(registrationDataPractice.getHousenumber());
        address.setCity(registrationDataPractice.getCity());
        address.setPostalCode(registrationDataPractice.getPostalcode());
        address.setCountry(country);
        practice.setAddress(address);

        // Telecoms are added in a fixed order: office phone, mobile phone, email; each carries its
        // type as a code from the "CommunicationType_Id" catalog.
        practice.setTelecoms(new ArrayList<>(3));
        Telecom phoneOffice = new Telecom();
        CommunicationType typePhoneOffice = new CommunicationType();
        typePhoneOffice.setCode("PHONE_OFFICE");
        typePhoneOffice.setCatalogId("CommunicationType_Id");
        phoneOffice.setType(typePhoneOffice);
        phoneOffice.setTelecomData(registrationDataPractice.getPhoneoffice());
        practice.getTelecoms().add(phoneOffice);

        Telecom phoneMobile = new Telecom();
        CommunicationType typePhoneMobile = new CommunicationType();
        typePhoneMobile.setCode("PHONE_MOBILE");
        typePhoneMobile.setCatalogId("CommunicationType_Id");
        phoneMobile.setType(typePhoneMobile);
        phoneMobile.setTelecomData(registrationDataPractice.getPhonemobile());
        practice.getTelecoms().add(phoneMobile);

        Telecom mail = new Telecom();
        CommunicationType typeEmail = new CommunicationType();
        typeEmail.setCode("EMAIL");
        typeEmail.setCatalogId("CommunicationType_Id");
        mail.setType(typeEmail);
        mail.setTelecomData(registrationDataPractice.getEmail().toLowerCase());
        practice.getTelecoms().add(mail);

        return practice;
    }


    /**
     * Copies the client, service and region, then enrolls in the base module and every sub-module
     * of the first matching contract suite; the regPractice part of the DTO is not read here.
     */
    public RegisterInstitution createRegistrationData(Shell shell, RegistrationDataDto registrationData) {

        RegisterInstitution registerInstitution = new RegisterInstitution();
        registerInstitution.setActingSamClient(registrationData.getActingSAMClient());
        registerInstitution.setService(registrationData.getService());
        registerInstitution.setRegion(registrationData.getRegion());

        // Suites are looked up by institution participant type, region and acting SAM client; all
        // other arguments are null.
        List<ContractTypeSuite> contractTypeSuitesForEnrollment = shell.getContractService()
                .findContractTypeSuitesForEnrollment(
                        null,
                        ParticipantType.INSTITUTION,
                        null,
                        registerInstitution.getRegion(),
                        registrationData.getActingSAMClient(),
                        null,
                        null);

        // The first suite is taken as is, and an empty result throws IndexOutOfBoundsException.
        ContractTypeSuite contractTypeSuite = contractTypeSuitesForEnrollment.get(0);
        List<ContractModuleEnrollment> contractEnrollments = new ArrayList<>();

        CMTExternal baseContract = contractTypeSuite.getBaseContractModule();
        // The base module's enrollment goes first in the list, followed by the sub-modules in the
        // collection's iteration order.
        List<String> confirmedDocuments = confirmContractDocuments(baseContract);
        ContractModuleEnrollment enrollmentBaseContract = createContractModuleEnrollment(baseContract.getIdentifier(), confirmedDocuments);
        contractEnrollments.add(enrollmentBaseContract);

        Collection<CMTExternal> subContracts = contractTypeSuite.getSubContractModules();
        for (CMTExternal subContract : subContracts) {
            ContractModuleEnrollment enrollmentSubContract = createContractModuleEnrollment(subContract.getIdentifier(), confirmContractDocuments(subContract));
            contractEnrollments.add(enrollmentSubContract);
        }

        registerInstitution.setContractModuleEnrollments(contractEnrollments);

        return registerInstitution;
    }


    /**
     * Confirms every document of the module by returning all their identifiers in order; a module
     * with no documents yields an empty list.
     */
    private List<String> confirmContractDocuments(CMTExternal contract) {
        List<ContractModuleTypeDocument> documents = contract.getContractModuleTypeDocuments();
        return documents.stream().map(doc -> doc.getIdentifier()).collect(Collectors.toList());
    }

    /**
     * Pairs a module identifier with the document identifiers confirmed for it.
     */
    private ContractModuleEnrollment createContractModuleEnrollment(String contractIdentifier, List<String> confirmedDocuments) {
        ContractModuleEnrollment enrollment = new ContractModuleEnrollment();
        enrollment.setIdentifierOfDesiredCMT(contractIdentifier);
        enrollment.setConfirmedDocuments(confirmedDocuments);
        return enrollment;
    }
}
