/*
 * Logs institutions into and out of a LIFE server through a client Shell. Each logged-in shell is
 * registered in the shared ShellService so that later calls can find it by institution ID.
 * loginInstitution creates a fresh shell for the given server, normalizes the key and delegates to
 * the base class. The logout methods fetch the registered shell, delegate the logout, then
 * unregister it, so a shell must have been registered by a successful login before it can be
 * logged out.
 */
package com.cz.cgm.clickboxapi.institution;

import com.cgm.life.client.Shell;
import com.cgm.life.client.util.ClientLoginResult;
import com.cgm.life.common.exceptions.ElementNotFoundException;
import com.cgm.life.contract.dto.ActivationState;
import com.cgm.life.contract.dto.ParticipantType;
import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.cz.cgm.clickboxapi.common.service.LifeSdkService;
import com.cz.cgm.clickboxapi.common.service.ShellService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstitutionService extends LifeSdkService {
    private final static Logger logger = LoggerFactory.getLogger(InstitutionService.class);
    private final ShellService shellService;

    public InstitutionService(ShellService shellService) {
        super(shellService);
        this.shellService = shellService;
    }

    public ClientLoginResult loginInstitution(String institutionId, String institutionKey, String lifeServer) {
        Shell shell = shellService.newShell(lifeServer);

        // Newline characters are stripped, so a key pasted across lines such as "ab\ncd" is sent
        // as "abcd".
        institutionKey = standardizeInstitutionKeyFormat(institutionKey);

        ClientLoginResult clientLoginResult = super.loginInstitution(shell, institutionId, institutionKey);

        // A shell is registered only if it actually ended up logged in; after a failed login it
        // stays unregistered, so no later lookup or logout by ID can reach it.
        if (shell.isLoggedIn()) {
            shellService.addShell(shell);
        }

        // The version is read and logged whether or not the login succeeded.
        logger.info("LIFE Platform Version ({}): {}", lifeServer, shell.getAppService().getVersion());
        return clientLoginResult;
    }

    public void logoutAllInstitutions() {
        logger.info("LOGGING OUT INSTITUTIONS...");
        // Each ID is handled on its own, because logoutInstitution catches and logs its failures,
        // so one failed logout does not stop the remaining ones.
        shellService.getLoggedInInstitutionIds().forEach(this::logoutInstitution);
    }

    public void logoutInstitution(String institutionId) {
        try {
            Shell shell = shellService.getShell(institutionId);
            super.logoutInstitution(shell);
            // Removal runs only after the base logout returns normally; if getShell or the logout
            // throws, the shell stays registered and the error is only logged, never passed to the
            // caller.
            shellService.removeShell(institutionId);
            logger.info("-> LOGGED OUT: " + institutionId);
        } catch (Exception e) {
            logger.error("Logout of institution {} failed", institutionId, e);
        }
    }

    private String standardizeInstitutionKeyFormat(final String institutionKey) {
        return institutionKey.replace("\n", "");
    }

    private boolean validateInstitutionActivationState(String institutionId) {
        try {
            final ActivationState activationState = shellService.getShell(institutionId)
                    .getAccountService()
                    .getActivationStateOfParticipant(institutionId, ParticipantType.INSTITUTION);

            return !ActivationState.ENDED.equals(activationState);
        } catch (ElementNotFoundException ex) {
            return false;
        } catch (Exception ex) {
            throw new ClickboxException("Error occurred during validation of Activation State for Institution ID %s", ex, institutionId);
        }
    }

    private boolean validateInstitutionExistence(String institutionId) {
        try {
            shellService
                    .getShell(institutionId)
                    .getParticipantService()
                    .getParticipant(institutionId);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
