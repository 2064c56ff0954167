package com.cz.cgm.clickboxapi.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cz.cgm.clickboxapi.common.exception.VxCryptoException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks VxCrypto's primitives with freshly generated material. Random keys are 32 bytes and must
 * round-trip data through both encryptData and encryptDataRandomized. An EC key pair from the JDK
 * on secp256r1 is rebuilt from its encoded bytes, then used to wrap and unwrap a session key and
 * to sign and verify a SHA-1 checksum. encryptFile must write the same format that decryptData
 * reads.
 */
class VxCryptoTest {

    private final byte[] data = "lab results".getBytes(StandardCharsets.UTF_8);

    @Test
    void aesRoundTripsPlainAndRandomized() {
        byte[] key = VxCrypto.getRandomKey();
        assertEquals(32, key.length);
        // Output from the plain and the randomized encryption must both decrypt with the same
        // decryptData and key.
        assertArrayEquals(data, VxCrypto.decryptData(key, VxCrypto.encryptData(key, data)));
        assertArrayEquals(data, VxCrypto.decryptData(key, VxCrypto.encryptDataRandomized(key, data)));
    }

    @Test
    void keysSignaturesAndFiles(@TempDir Path dir) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        // The JDK encodes EC public keys as X.509 and private keys as PKCS#8, which is why those
        // format names are passed here.
        ECPublicKey publicKey = VxCrypto.createECPublicKey(pair.getPublic().getEncoded(), "X.509");
        ECPrivateKey privateKey = VxCrypto.createECPrivateKey(pair.getPrivate().getEncoded(), "PKCS#8");
        byte[] key = VxCrypto.getRandomKey();
        assertArrayEquals(key, VxCrypto.getDecryptedKey(privateKey, VxCrypto.getEncryptedKey(publicKey, key)));
        // An unsupported format name such as "PEM" is rejected with VxCryptoException.
        assertThrows(VxCryptoException.class, () -> VxCrypto.createECPublicKey(key, "PEM"));

        byte[] checksum = VxCrypto.SHA1(data);
        byte[] signature = VxCrypto.encryptSignature(privateKey, checksum);
        assertTrue(VxCrypto.verifyData(signature, publicKey, checksum));
        // A signature over one checksum must not verify against the checksum of different data.
        assertFalse(VxCrypto.verifyData(signature, publicKey, VxCrypto.SHA1("changed".getBytes(StandardCharsets.UTF_8))));

        Path source = Files.write(dir.resolve("plain.bin"), data);
        Path target = dir.resolve("encrypted.bin");
        VxCrypto.encryptFile(source, target, key);
        // The encrypted file must differ in size from the plaintext yet decrypt with decryptData,
        // so file and in-memory encryption share one format.
        assertNotEquals(data.length, Files.size(target));
        assertArrayEquals(data, VxCrypto.decryptData(key, Files.readAllBytes(target)));
    }
}
