/*
 * Static helpers over CryptoEngine for random keys, AES encryption, ECIES key wrapping, EC key
 * creation, SHA-1, ECDSA signing and verification, and certificate reading. The class keeps no
 * state and gets an engine instance inside each method. getRandomKey makes a 32-byte symmetric key
 * for the AES methods. getEncryptedKey wraps such a key with an EC public key, and getDecryptedKey
 * unwraps it with the matching private key before decryptData is used. Checked security exceptions
 * are rethrown as VxCryptoException with only the exception's message.
 */
package com.cz.cgm.clickboxapi.crypto;

import com.compugroup.vitax.crypto.CryptoEngine;
import com.compugroup.vitax.crypto.bc.CryptoEngine_BouncyCastle;
import com.cz.cgm.clickboxapi.common.exception.VxCryptoException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;

public class VxCrypto {

    /**
     * Generate 256 bits key
     */
    public static byte[] getRandomKey() {
        // The bytes come from CryptoEngine.getInstance(), while the encryption and key methods use
        // the BouncyCastle engine instance.
        return CryptoEngine.getInstance().random(32);
    }
    public static byte[] getEncryptedKey(ECPublicKey publicKey, byte[] symmetricKey) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            // The engine's data parameter is a byte[][], so the key is passed as an array with one
            // element. The result is the ECIES ciphertext that getDecryptedKey opens with the
            // matching private key.
            return cryptoEngine.eciesEncrypt(publicKey, new byte[][]{symmetricKey});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }
    public static byte[] getDecryptedKey(ECPrivateKey privateKey, byte[] encryptedKey) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.eciesDecrypt(privateKey, new byte[][]{encryptedKey});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }
    /**
     * This is the same call as encryptDataRandomized except that the engine's first argument is
     * false instead of true.
     */
    public static byte[] encryptData(byte[] symmetricKey, byte[] data) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.aesEncrypt(false, symmetricKey, new byte[][]{data});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }
    public static byte[] encryptDataRandomized(byte[] symmetricKey, byte[] data) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.aesEncrypt(true, symmetricKey, new byte[][]{data});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }
    /**
     * This is the stream form. The engine returns an InputStream of ciphertext built over the
     * given stream. encryptFile closes both streams only after it has finished copying.
     */
    public static InputStream encryptDataRandomized(byte[] symmetricKey, InputStream inputStream) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.aesEncrypt(true, symmetricKey, inputStream);
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * Unlike the encrypt methods, decryption takes no flag. The whole ciphertext is passed as an
     * array with one element.
     */
    public static byte[] decryptData(byte[] symmetricKey, byte[] data) {
        try {
            return CryptoEngine_BouncyCastle.getInstance().aesDecrypt(symmetricKey, new byte[][]{data});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * encodedKey and format go to CryptoEngine.createKeySpec, which builds the key spec. The key
     * is then made by the EC key factory and cast to ECPublicKey.
     */
    public static ECPublicKey createECPublicKey(byte[] encodedKey, String format) {
        try {
            EncodedKeySpec keyspec = CryptoEngine.createKeySpec(encodedKey, format);
            return (ECPublicKey) CryptoEngine_BouncyCastle.getInstance().createPublicKey("EC", keyspec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * This works the same way as createECPublicKey but builds a private key and casts it to
     * ECPrivateKey.
     */
    public static ECPrivateKey createECPrivateKey(byte[] encodedKey, String format) {
        try {
            EncodedKeySpec keyspec = CryptoEngine.createKeySpec(encodedKey, format);
            return (ECPrivateKey) CryptoEngine_BouncyCastle.getInstance().createPrivateKey("EC", keyspec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * The engine's sha1 declares no checked exception, so nothing is wrapped here. The digest
     * covers only the one array passed in.
     */
    public static byte[] SHA1(byte[] bytes) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        return cryptoEngine.sha1(new byte[][]{bytes});
    }

    /**
     * Makes an ECDSA signature over bytes with the private key. verifyData checks such a signature
     * with the matching public key.
     */
    public static byte[] encryptSignature(ECPrivateKey credentialKey, byte[] bytes) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.ecdsaSign(credentialKey, new byte[][]{bytes});
        } catch (InvalidKeyException | SignatureException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * A signature that does not match gives false. VxCryptoException is thrown only when the
     * engine raises a security exception.
     */
    public static boolean verifyData(byte[] signature, ECPublicKey publicKey, byte[] checksum) {
        final CryptoEngine cryptoEngine = CryptoEngine_BouncyCastle.getInstance();
        try {
            return cryptoEngine.verify(signature, "EC", publicKey, new byte[][]{checksum});
        } catch (GeneralSecurityException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    public static String certificateSerialNumberFromLoginModel(byte[] bytes) {
        try {
            // The parsed certificate is cast to X509Certificate. BigInteger.toString() gives the
            // serial number in decimal, so a serial of 0x1F is returned as "31".
            var x509 = (X509Certificate)CryptoEngine.getInstance().readCertificate(bytes);
            return x509.getSerialNumber().toString();
        } catch (CertificateException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }

    /**
     * Encrypt file with AES key
     * @param sourcePath file to encrypt
     * @param targetPath encrypted file, replaced if it exists
     * @param aesKey symmetric key
     */
    public static void encryptFile(Path sourcePath, Path targetPath, byte[] aesKey) {
        // Files.copy reads the encrypted stream to its end and writes it to targetPath, replacing
        // any existing file. The resources then close in reverse order, the encrypted stream
        // before the source stream. An IOException from either file is rethrown as
        // VxCryptoException.
        try (var sourceInputStream = Files.newInputStream(sourcePath);
             var encryptedInputStream = encryptDataRandomized(aesKey, sourceInputStream)) {
            Files.copy(encryptedInputStream, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new VxCryptoException(e.getMessage());
        }
    }
}
