// Stand-in for the CGM LIFE SDK (com.cgm.life): the credentials of the logged-in participant, written from this project's calls.
package com.cgm.life.client.service;

public class AuthenticationService {

    private final LoginService loginService;

    public AuthenticationService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** "SuperPin": an activated Super PIN; "SoftwareKey": always (the institution key); needs a login. */
    public boolean credentialExists(String credentialType) {
        LifePlatform.Institution institution = loginService.institution();
        if (LifePlatform.SUPER_PIN.equals(credentialType)) {
            return institution.superPinActive;
        }
        return LifePlatform.SOFTWARE_KEY.equals(credentialType);
    }
}
