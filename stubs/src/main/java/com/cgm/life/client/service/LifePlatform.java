// Stand-in for the CGM LIFE SDK (com.cgm.life): the one in-memory LIFE platform shared by all shells of the JVM, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.authentication.PrivateCredential;
import com.cgm.life.authentication.PublicCredential;
import com.cgm.life.common.exceptions.ElementNotFoundException;
import com.cgm.life.practice.dto.Practice;
import com.cgm.life.security.dto.ContractModuleEnrollment;
import com.cgm.life.security.dto.RegisterInstitution;
import com.cgm.life.shared.cdm.OrganizationIdentification;
import com.cgm.life.shared.cdm.Telecom;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LifePlatform {

    static final String CGM_NUMBER_TYPE = "CGM-Nr";
    static final String SOFTWARE_KEY = "SoftwareKey";
    static final String SUPER_PIN = "SuperPin";

    private static final Map<String, Institution> INSTITUTIONS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private LifePlatform() {
    }

    /** What the platform knows of one registered institution. */
    static final class Institution {
        final String id;
        final String cgmNumber;
        final Practice practice;
        final String email;
        final String region;
        final String service;
        final List<String> contractIdentifiers;
        final byte[] institutionKey;
        final KeyPair rcKeys;
        final KeyPair credentialKeys;
        volatile String pendingSuperPin;
        volatile boolean superPinActive;

        Institution(String id, String cgmNumber, Practice practice, String email, RegisterInstitution registration,
                byte[] institutionKey, KeyPair rcKeys, KeyPair credentialKeys) {
            this.id = id;
            this.cgmNumber = cgmNumber;
            this.practice = practice;
            this.email = email;
            this.region = registration.getRegion();
            this.service = registration.getService();
            this.contractIdentifiers = new ArrayList<>();
            for (ContractModuleEnrollment enrollment : registration.getContractModuleEnrollments()) {
                contractIdentifiers.add(enrollment.getIdentifierOfDesiredCMT());
            }
            this.institutionKey = institutionKey;
            this.rcKeys = rcKeys;
            this.credentialKeys = credentialKeys;
        }
    }

    static String baseContractIdentifier(String region) {
        return "ESRV_BASIC_PHYSICIAN_INST_" + region;
    }

    static List<String> documentIdentifiers(String contractIdentifier) {
        return List.of(contractIdentifier + "_TERMS_OF_USE", contractIdentifier + "_PRIVACY_POLICY");
    }

    /** Stores the practice and gives it an id, a CGM number, an institution key and its EC keys. */
    static synchronized PrivateCredential register(Practice practice, RegisterInstitution registration) {
        if (practice == null || registration == null) {
            throw new IllegalArgumentException("Registration needs a practice and its registration data");
        }
        String region = registration.getRegion();
        if (region == null || region.isBlank()) {
            throw new IllegalArgumentException("Registration needs a region");
        }
        String baseContract = baseContractIdentifier(region);
        List<ContractModuleEnrollment> enrollments = registration.getContractModuleEnrollments();
        ContractModuleEnrollment baseEnrollment = enrollments == null ? null : enrollments.stream()
                .filter(e -> baseContract.equals(e.getIdentifierOfDesiredCMT()))
                .findFirst()
                .orElse(null);
        if (baseEnrollment == null) {
            throw new IllegalArgumentException("Registration has no enrollment in the base contract " + baseContract);
        }
        List<String> confirmed = baseEnrollment.getConfirmedDocuments();
        if (confirmed == null || !confirmed.containsAll(documentIdentifiers(baseContract))) {
            throw new IllegalArgumentException("Not all documents of the base contract " + baseContract + " are confirmed");
        }
        String email = emailOf(practice);
        if (email == null || email.isBlank()) {
            throw new IllegalArgumentException("Registration needs an e-mail address of the practice");
        }
        if (usernameExists(email)) {
            throw new IllegalStateException("E-mail address " + email + " is already registered");
        }

        String id = UUID.randomUUID().toString();
        String cgmNumber = newCgmNumber();
        OrganizationIdentification cgmId = new OrganizationIdentification();
        cgmId.setType(CGM_NUMBER_TYPE);
        cgmId.setIdentificationNumber(cgmNumber);
        if (practice.getOrganizationIdentifications() == null) {
            practice.setOrganizationIdentifications(new ArrayList<>());
        }
        practice.getOrganizationIdentifications().add(cgmId);

        PrivateKey institutionKey = newEcKeyPair().getPrivate();
        INSTITUTIONS.put(id, new Institution(id, cgmNumber, practice, email, registration,
                institutionKey.getEncoded(), newEcKeyPair(), newEcKeyPair()));
        return new PrivateCredential(new PublicCredential(id), institutionKey);
    }

    /** The institution with this id, or null. */
    static Institution get(String id) {
        return id == null ? null : INSTITUTIONS.get(id);
    }

    /** The institution with this id; ElementNotFoundException when unknown. */
    static Institution find(String id) {
        Institution institution = get(id);
        if (institution == null) {
            throw new ElementNotFoundException("Unknown institution: " + id);
        }
        return institution;
    }

    static boolean usernameExists(String email) {
        return email != null && INSTITUTIONS.values().stream().anyMatch(i -> i.email.equalsIgnoreCase(email.trim()));
    }

    static KeyPair newEcKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot generate an EC P-256 key pair", e);
        }
    }

    static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    private static String newCgmNumber() {
        while (true) {
            String number = (1 + RANDOM.nextInt(9)) + randomDigits(9);
            if (INSTITUTIONS.values().stream().noneMatch(i -> i.cgmNumber.equals(number))) {
                return number;
            }
        }
    }

    private static String emailOf(Practice practice) {
        if (practice.getTelecoms() == null) {
            return null;
        }
        return practice.getTelecoms().stream()
                .filter(t -> t.getType() != null && t.getType().getCode() != null
                        && t.getType().getCode().toUpperCase().contains("EMAIL"))
                .map(Telecom::getTelecomData)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
}
