/*
 * Wraps the LIFE client SDK Shell for institution tasks: login and logout, tokens and keys,
 * registration, super PIN handling and status checks. Methods that take a Shell act on that shell
 * directly, while the overloads that take an institution ID first fetch the shell through
 * ShellService, which throws InstitutionNotLoggedInException unless a logged-in shell is stored
 * under that ID. Logging in does not store the shell, so the caller must pass it to
 * ShellService.addShell. Registration runs on a fresh shell that is disposed once it finishes.
 */
package com.cz.cgm.clickboxapi.common.service;

import com.cgm.life.authentication.PrivateCredential;
import com.cgm.life.client.Shell;
import com.cgm.life.client.util.ClientLoginResult;
import com.cgm.life.common.exceptions.NotAuthorizedException;
import com.cgm.life.contract.dto.ServiceStatus;
import com.cgm.life.participant.dto.InstitutionConfig;
import com.cgm.life.practice.dto.Practice;
import com.cgm.life.security.dto.RegisterInstitution;
import com.cgm.life.security.dto.SsoTokenType;
import com.cgm.life.security.exceptions.AuthenticationException;
import com.cgm.life.shared.cdm.OrganizationIdentification;
import com.cgm.life.shared.cdm.Telecom;
import com.cz.cgm.clickboxapi.common.exception.UnauthorizedException;
import com.cz.cgm.clickboxapi.institution.exchange.LoggedInstitution;
import com.cz.cgm.clickboxapi.registration.PracticeRegistration;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataDto;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataPractice;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeSdkService {

	private static final Logger logger = LoggerFactory.getLogger(LifeSdkService.class);

	private final ShellService shellService;

	public LifeSdkService(ShellService shellService) {
		this.shellService = shellService;
	}

	private Shell shell(String institutionId) {
		return shellService.getShell(institutionId);
	}

	/**
	 * The institution key arrives as Base64 and is decoded to raw bytes before login. Malformed
	 * Base64 makes the decoder throw IllegalArgumentException, which is not caught here and so
	 * never becomes an UnauthorizedException.
	 */
	public ClientLoginResult loginInstitution(Shell shell, String institutionId, String institutionKey) {
		try {
			return shell.getLoginService().institutionLogin(
					institutionId,
					Base64.getDecoder().decode(institutionKey),
					"SoftwareKey");
		} catch (NotAuthorizedException | AuthenticationException e) {
			// Only the SDK's not-authorized and authentication failures are mapped; the original
			// error is kept as the cause, and the ID fills the %s.
			throw new UnauthorizedException(
					"Institution with ID %s could not be logged in",
					e,
					institutionId);
		}
	}

	/**
	 * Disposes the shell even when logout throws, so the shell must not be reused afterwards. It
	 * stays in ShellService, whose removeShell accepts only a shell that reports itself not logged
	 * in.
	 */
	public void logoutInstitution(Shell shell) {
		try {
			shell.getLoginService().logout();
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Requests a JWT-type SSO token, passing 300 as the lifetime argument, "rsa" as the algorithm
	 * argument and null as the last argument.
	 */
	public String getJwtToken(Shell shell) {
		return shell.getTokenService().createAuthToken(300L, SsoTokenType.JWT, "rsa", null);
	}

	public String getJwtToken(String institutionId) {
		return getJwtToken(shell(institutionId));
	}

	/**
	 * Looks up the practice using the institution ID as its CGM UID, then takes the CGM number
	 * from it; throws NoSuchElementException when no matching identification exists.
	 */
	public String getCgmNumber(String institutionId) {
		return cgmNumberOf(shell(institutionId).getPracticeService().getByCgmUid(institutionId));
	}

	/**
	 * The participant ID is also the key ShellService.addShell stores the shell under.
	 */
	public String getLifeId(Shell shell) {
		return shell.getLoginState().getParticipantId();
	}

	public Collection<InstitutionConfig> getInstitutionConfig(String institutionId) {
		return shell(institutionId).getInstitutionAdminService().getInstitutionConfigs();
	}

	public ECPublicKey getPublicKey(Shell shell) {
		return shell.getLoginState().getPublicRC();
	}

	public ECPublicKey getPublicKey(String institutionId) {
		return getPublicKey(shell(institutionId));
	}

	public ECPrivateKey getPrivateKey(Shell shell) {
		return shell.getLoginState().getPrivateRC();
	}

	public ECPrivateKey getPrivateKey(String institutionId) {
		return getPrivateKey(shell(institutionId));
	}

	public ECPrivateKey getCredentialKey(Shell shell) {
		return shell.getLoginState().getCredentialKey();
	}

	public ECPrivateKey getCredentialKey(String institutionId) {
		return getCredentialKey(shell(institutionId));
	}

	/**
	 * Builds the registration data on a new shell pointed at the configured default server. SDK
	 * registration failures come back inside the map under "error" rather than as exceptions, but
	 * failures while building the data before createInstitution are still thrown.
	 */
	public Map<String, Object> registerInstitution(RegistrationDataPractice registrationDataPractice) {
		final Shell shell = shellService.newShell(null);

		try {
			// The service name matches the one getParticipantStatus queries.
			final RegistrationDataDto registrationData = RegistrationDataDto.builder()
					.region(registrationDataPractice.getCountrycode())
					.service("LIFEESERVICES")
					.actingSAMClient(shell.getAppId())
					.regPractice(registrationDataPractice)
					.build();

			PracticeRegistration registration = new PracticeRegistration();
			final Practice practice = registration.createPractice(registrationData.getRegPractice());
			final RegisterInstitution registerInstitution =
					registration.createRegistrationData(shell, registrationData);

			return createInstitution(
					shell,
					practice,
					registerInstitution);
		} finally {
			// The shell is discarded after registration, so the returned map is the only result
			// and the new institution must log in separately.
			shell.dispose();
		}
	}

	/**
	 * Prefills every key with an empty string or false so the map always holds the same keys. If
	 * registerPractice throws, only "error" is added to these defaults. If the email lookup fails
	 * instead, vxinstitutionuid and institutionkey are already filled in and life-registered turns
	 * true, while email and cgmnumber stay empty.
	 */
	private Map<String, Object> createInstitution(
			Shell shell,
			Practice practice,
			RegisterInstitution registerInstitution) {

		Map<String, Object> registrationInfo = new HashMap<>();
		registrationInfo.put("cgmnumber", "");
		registrationInfo.put("vxinstitutionuid", "");
		registrationInfo.put("institutionkey", "");
		// The life-activated, superpin and superpin-activated entries are never updated in this
		// method, so they keep their default values.
		registrationInfo.put("life-activated", false);
		registrationInfo.put("life-registered", false);
		registrationInfo.put("superpin", "");
		registrationInfo.put("superpin-activated", false);
		registrationInfo.put("email", "");
		String institutionId = "";

		try {
			final PrivateCredential credential =
					shell.getRegistrationService().registerPractice(practice, registerInstitution);
			institutionId = credential.getPublicCredential().getClaim();
			registrationInfo.put("vxinstitutionuid", institutionId);
			// Stores the encoded private key as Base64, the same form that loginInstitution
			// decodes.
			registrationInfo.put("institutionkey",
					Base64.getEncoder().encodeToString(credential.getPrivateKey().getEncoded()));
			registrationInfo.put("email", getEmailOfInstitution(shell, institutionId));
			final Practice practiceLogged = shell.getPracticeService().getByCgmUid(institutionId);
			registrationInfo.put("cgmnumber", cgmNumberOf(practiceLogged));
		} catch (Exception e) {
			// When the exception has no message, the map holds null under "error".
			registrationInfo.put("error", e.getMessage());
		}

		// The registered flag depends only on whether a claim was obtained, not on whether every
		// later step succeeded.
		if (!institutionId.equals("")) {
			registrationInfo.put("life-registered", true);
		}

		return registrationInfo;
	}

	/**
	 * Loads a fixed German super PIN HTML template and fills it in. String.replace swaps every
	 * occurrence of each placeholder literally, and the date uses a zero-padded
	 * day.month.four-digit-year pattern.
	 */
	public String printSuperPinDocument(Shell shell, String practiceId, String superPin) {
		Practice practice = shell.getPracticeService().getByCgmUid(practiceId);
		String cgmNumber = cgmNumberOf(practice);
		String shortName = practice.getName();
		String date = DateTime.now().toString("dd.MM.yyyy");
		String template = shell.getTemplateService().findResourceText("SuperPin_Institution_Germany", "de_DE",
				"htmlTemplate", "SuperPin", "eservices");
		template = template.replace("{date}", date);
		template = template.replace("{institutionName}", shortName);
		template = template.replace("{cgmNumber}", cgmNumber);
		template = template.replace("{superPin}", superPin);

		return template;
	}

	/**
	 * Matches three spellings of the identification type, ignoring case, so "cgm_nr" and "CgmNr"
	 * both match. findAny does not fix which match is returned when there are several, and get
	 * throws NoSuchElementException when there is none.
	 */
	private String cgmNumberOf(Practice practice) {
		return practice.getOrganizationIdentifications()
				.stream()
				.filter(id -> "CGM-Nr".equalsIgnoreCase(id.getType())
						|| "CGM_NR".equalsIgnoreCase(id.getType()) || "CGMNR".equalsIgnoreCase(id.getType()))
				.map(OrganizationIdentification::getIdentificationNumber)
				.findAny()
				.get();
	}

	public boolean hasSuperPin(Shell shell) {
		return shell.getLoginService().hasSuperPinCredential();
	}

	public String generateSuperPin(Shell shell) {
		return shell.getLoginService().generateSuperPin();
	}

	/**
	 * Returns false only for AuthenticationException; any other failure propagates to the caller.
	 * The first argument is passed as null.
	 */
	public boolean activateSuperPin(Shell shell, String superPin) {
		try {
			shell.getLoginService().activateSuperPin(null, superPin);
			return true;
		} catch (AuthenticationException e) {
			return false;
		}
	}

	public void activateInstitution(Shell shell, String institutionId, String activationKey) {
		shell.getRegistrationService().activateInstitution(institutionId, activationKey);
	}

	public ServiceStatus getParticipantStatus(Shell shell) {
		return shell.getContractService().getServiceStatusOfParticipant("LIFEESERVICES");
	}

	public boolean checkIfLifeExists(Shell shell, String userEmail) {
		return shell.getAccountService().usernameExists(userEmail);
	}

	/**
	 * Returns null on any failure, including a missing or logged-out shell, so callers cannot tell
	 * the causes apart. Each getter looks up the shell again through ShellService.
	 */
	public LoggedInstitution getLoggedInstitution(String institutionId) {
		LoggedInstitution loggedInstitution = new LoggedInstitution();
		try {
			loggedInstitution.setJwtToken(getJwtToken(institutionId));
			loggedInstitution.setInstitutionUid(institutionId);
			loggedInstitution.setPublicKey(Base64.getEncoder().encodeToString(getPublicKey(institutionId).getEncoded()));
			loggedInstitution.setPrivateKey(Base64.getEncoder().encodeToString(getPrivateKey(institutionId).getEncoded()));
			loggedInstitution.setCredentialKey(Base64.getEncoder().encodeToString(getCredentialKey(institutionId).getEncoded()));
			return loggedInstitution;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the data of the first telecom whose upper-cased type code contains "EMAIL":
	 * "work_email" matches, but "E-MAIL" does not. Throws NoSuchElementException when no telecom
	 * matches.
	 */
	public String getEmailOfInstitution(Shell shell, String institutionId) {
		return shell.getPracticeService().getByCgmUid(institutionId).getTelecoms().stream()
				.filter(telecom -> telecom.getType().getCode().toUpperCase().contains("EMAIL")).map(Telecom::getTelecomData).findFirst()
				.get();
	}

	/**
	 * Exposes the shared ShellService so callers can store shells after login and remove them
	 * after logout.
	 */
	public ShellService getShellService() {
		return shellService;
	}

}
