// Stand-in for the CGM LIFE SDK (com.cgm.life): registration and activation of institutions, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.authentication.PrivateCredential;
import com.cgm.life.practice.dto.Practice;
import com.cgm.life.security.dto.RegisterInstitution;

public class RegistrationService {

    /** Registers the practice; the credential's claim is the new institution id, its private key the institution key. */
    public PrivateCredential registerPractice(Practice practice, RegisterInstitution registerInstitution) {
        return LifePlatform.register(practice, registerInstitution);
    }

    /** Activation unlocks a paid LIFE eServices contract: the stand-in refuses every key, the participant stays ENROLLED. */
    public void activateInstitution(String institutionId, String activationKey) {
        throw new IllegalArgumentException("Activation key " + activationKey + " is not valid for institution " + institutionId);
    }
}
