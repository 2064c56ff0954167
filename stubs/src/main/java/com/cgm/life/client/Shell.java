// Stand-in for the CGM LIFE SDK (com.cgm.life): the client shell giving the services of one session, written from this project's calls.
package com.cgm.life.client;

import com.cgm.life.client.service.AccountService;
import com.cgm.life.client.service.AppService;
import com.cgm.life.client.service.AuthenticationService;
import com.cgm.life.client.service.ContractService;
import com.cgm.life.client.service.InstitutionAdminService;
import com.cgm.life.client.service.LoginService;
import com.cgm.life.client.service.LoginState;
import com.cgm.life.client.service.ParticipantService;
import com.cgm.life.client.service.PracticeService;
import com.cgm.life.client.service.RegistrationService;
import com.cgm.life.client.service.TemplateService;
import com.cgm.life.client.service.TokenService;

public class Shell {

    private final LoginService loginService = new LoginService();
    private final TokenService tokenService = new TokenService(loginService);
    private final RegistrationService registrationService = new RegistrationService();
    private final PracticeService practiceService = new PracticeService();
    private final ContractService contractService = new ContractService(loginService);
    private final AccountService accountService = new AccountService(loginService);
    private final InstitutionAdminService institutionAdminService = new InstitutionAdminService(loginService);
    private final ParticipantService participantService = new ParticipantService(loginService);
    private final AppService appService = new AppService();
    private final TemplateService templateService = new TemplateService();
    private final AuthenticationService authenticationService = new AuthenticationService(loginService);

    private String appId;
    private String locale;
    private String server;

    public void setAppId(String applicationId, String version, String platform) {
        this.appId = applicationId + "/" + version + "/" + platform;
    }

    public String getAppId() {
        return appId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isLoggedIn() {
        return loginService.isLoggedIn();
    }

    /** The login state; NotAuthorizedException when not logged in. */
    public LoginState getLoginState() {
        return loginService.getLoginState();
    }

    /** Ends the login of this shell. */
    public void dispose() {
        loginService.logout();
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public TokenService getTokenService() {
        return tokenService;
    }

    public RegistrationService getRegistrationService() {
        return registrationService;
    }

    public PracticeService getPracticeService() {
        return practiceService;
    }

    public ContractService getContractService() {
        return contractService;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public InstitutionAdminService getInstitutionAdminService() {
        return institutionAdminService;
    }

    public ParticipantService getParticipantService() {
        return participantService;
    }

    public AppService getAppService() {
        return appService;
    }

    public TemplateService getTemplateService() {
        return templateService;
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }
}
