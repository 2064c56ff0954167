package com.cz.cgm.clickboxapi.institution;

import static com.cz.cgm.clickboxapi.StandIns.INSTITUTIONS;
import static com.cz.cgm.clickboxapi.StandIns.SHELLS;
import static com.cz.cgm.clickboxapi.StandIns.practice;
import static com.cz.cgm.clickboxapi.StandIns.registerAndLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cgm.life.client.Shell;
import com.cgm.life.contract.dto.ServiceStatus;
import com.cz.cgm.clickboxapi.common.exception.InstitutionNotLoggedInException;
import com.cz.cgm.clickboxapi.common.exception.UnauthorizedException;
import com.cz.cgm.clickboxapi.common.util.Converters;
import com.cz.cgm.clickboxapi.crypto.VxCrypto;
import com.cz.cgm.clickboxapi.institution.exchange.LoggedInstitution;
import com.cz.cgm.clickboxapi.registration.dto.RegistrationDataPractice;

import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Logins from other tests stay in SHELLS, so the checks here test membership, not exact sets.
 */
class InstitutionServiceTest {

    @Test
    void registersPracticeThatThenLogsIn() {
        RegistrationDataPractice practice = practice("Ordinace Praha");
        Map<String, Object> registered = INSTITUTIONS.registerInstitution(practice);

        assertEquals(true, registered.get("life-registered"));
        assertEquals(practice.getEmail(), registered.get("email"));
        assertFalse(registered.get("cgmnumber").toString().isEmpty());
        String id = (String) registered.get("vxinstitutionuid");
        INSTITUTIONS.loginInstitution(id, (String) registered.get("institutionkey"), null);
        assertTrue(SHELLS.getLoggedInInstitutionIds().contains(id));

        // Registering the same practice again does not throw. It answers life-registered false
        // together with an "error" entry.
        Map<String, Object> again = INSTITUTIONS.registerInstitution(practice);
        assertEquals(false, again.get("life-registered"));
        assertTrue(again.containsKey("error"));
    }

    @Test
    void logsInAndOut() {
        Map<String, Object> first = INSTITUTIONS.registerInstitution(practice("First"));
        String id = (String) first.get("vxinstitutionuid");
        String key = (String) first.get("institutionkey");
        // A newline is inserted after character 20 and login must still succeed, which requires
        // the key to be at least 20 characters long.
        String wrapped = key.substring(0, 20) + "\n" + key.substring(20);

        INSTITUTIONS.loginInstitution(id, wrapped, null);
        assertEquals(id, INSTITUTIONS.getLifeId(SHELLS.getShell(id)));
        String other = (String) registerAndLogin("Second").get("vxinstitutionuid");
        // This key is well formed but belongs to another institution, so the login is refused with
        // UnauthorizedException.
        String wrongKey = (String) INSTITUTIONS.registerInstitution(practice("Third")).get("institutionkey");
        assertThrows(UnauthorizedException.class, () -> INSTITUTIONS.loginInstitution(id, wrongKey, null));

        INSTITUTIONS.logoutInstitution(id);
        assertFalse(SHELLS.getLoggedInInstitutionIds().contains(id));
        // After logout, getShell throws rather than returning null.
        assertThrows(InstitutionNotLoggedInException.class, () -> SHELLS.getShell(id));
        // This logs out every institution in the shared SHELLS, including those from other tests.
        INSTITUTIONS.logoutAllInstitutions();
        assertFalse(SHELLS.getLoggedInInstitutionIds().contains(other));
    }

    @Test
    void administersInstitution() {
        Map<String, Object> registered = registerAndLogin("Ordinace Brno");
        String id = (String) registered.get("vxinstitutionuid");
        Shell shell = SHELLS.getShell(id);

        assertFalse(INSTITUTIONS.hasSuperPin(shell));
        String superPin = INSTITUTIONS.generateSuperPin(shell);
        // A wrong pin returns false and leaves the super pin inactive.
        assertFalse(INSTITUTIONS.activateSuperPin(shell, superPin + "1"));
        assertTrue(INSTITUTIONS.activateSuperPin(shell, superPin));
        assertTrue(INSTITUTIONS.hasSuperPin(shell));
        String document = INSTITUTIONS.printSuperPinDocument(shell, id, superPin);
        assertTrue(document.contains(superPin) && document.contains("Ordinace Brno") && document.contains((String) registered.get("cgmnumber")));
        // No "{" left means every placeholder in the document was filled.
        assertFalse(document.contains("{"), document);

        ServiceStatus enrolled = INSTITUTIONS.getParticipantStatus(shell);
        // An unknown activation key throws and leaves the participant status unchanged.
        assertThrows(IllegalArgumentException.class, () -> INSTITUTIONS.activateInstitution(shell, id, "ACTIVATION-KEY"));
        assertEquals(enrolled, INSTITUTIONS.getParticipantStatus(shell));
        assertTrue(INSTITUTIONS.checkIfLifeExists(shell, (String) registered.get("email")));
        assertFalse(INSTITUTIONS.getInstitutionConfig(id).isEmpty());
        assertEquals(registered.get("cgmnumber"), INSTITUTIONS.getCgmNumber(id));

        LoggedInstitution logged = INSTITUTIONS.getLoggedInstitution(id);
        byte[] key = VxCrypto.getRandomKey();
        // The keys come as Base64 of X.509 and PKCS#8. Wrapping with one and unwrapping with the
        // other shows they form a pair.
        byte[] wrapped = VxCrypto.getEncryptedKey(VxCrypto.createECPublicKey(Base64.getDecoder().decode(logged.getPublicKey()), "X.509"), key);
        assertEquals(Base64.getEncoder().encodeToString(key), Base64.getEncoder().encodeToString(
                VxCrypto.getDecryptedKey(VxCrypto.createECPrivateKey(Base64.getDecoder().decode(logged.getPrivateKey()), "PKCS#8"), wrapped)));
        long expiry = Converters.getJwtExpiryEpochMilis(INSTITUTIONS.getJwtToken(id));
        // The JWT expires about 300 s ahead, checked with a 5 s tolerance.
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 300_000) < 5_000, "expires in 300 s");
    }
}
