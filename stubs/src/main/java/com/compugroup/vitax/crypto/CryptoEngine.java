// Stand-in for vitax crypto (com.compugroup.vitax.crypto.CryptoEngine), written from this project's calls:
// real cryptography on BouncyCastle (ECIES, AES-CBC, SHA-1, ECDSA, key specs, X.509 certificates).
package com.compugroup.vitax.crypto;

import com.compugroup.vitax.crypto.bc.CryptoEngine_BouncyCastle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES output is the 16-byte IV followed by the AES/CBC/PKCS5 cipher text; the IV is random when randomized
 * and zero otherwise, so aesDecrypt reads both back.
 */
public abstract class CryptoEngine {

    private static final String AES = "AES/CBC/PKCS5Padding";
    private static final String ECDSA = "SHA256withECDSA";
    private static final int IV_LENGTH = 16;

    private final SecureRandom secureRandom = new SecureRandom();
    private final Provider provider;

    protected CryptoEngine(Provider provider) {
        this.provider = provider;
    }

    public static CryptoEngine getInstance() {
        return CryptoEngine_BouncyCastle.getInstance();
    }

    public static EncodedKeySpec createKeySpec(byte[] encodedKey, String format) throws InvalidKeySpecException {
        switch (format) {
            case "X.509":
                return new X509EncodedKeySpec(encodedKey);
            case "PKCS#8":
                return new PKCS8EncodedKeySpec(encodedKey);
            default:
                throw new InvalidKeySpecException("Unsupported key format: " + format);
        }
    }

    public byte[] random(int length) {
        byte[] bytes = new byte[length];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    public PublicKey createPublicKey(String algorithm, KeySpec keySpec) throws InvalidKeySpecException, NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm, provider).generatePublic(keySpec);
    }

    public PrivateKey createPrivateKey(String algorithm, KeySpec keySpec) throws InvalidKeySpecException, NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm, provider).generatePrivate(keySpec);
    }

    public byte[] eciesEncrypt(ECPublicKey publicKey, byte[][] data) throws GeneralSecurityException {
        return cipher("ECIES", Cipher.ENCRYPT_MODE, publicKey, null).doFinal(concat(data));
    }

    public byte[] eciesDecrypt(ECPrivateKey privateKey, byte[][] data) throws GeneralSecurityException {
        return cipher("ECIES", Cipher.DECRYPT_MODE, privateKey, null).doFinal(concat(data));
    }

    public byte[] aesEncrypt(boolean randomized, byte[] key, byte[][] data) throws GeneralSecurityException {
        byte[] iv = randomized ? random(IV_LENGTH) : new byte[IV_LENGTH];
        return concat(new byte[][]{iv, aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(concat(data))});
    }

    public InputStream aesEncrypt(boolean randomized, byte[] key, InputStream inputStream) throws GeneralSecurityException {
        byte[] iv = randomized ? random(IV_LENGTH) : new byte[IV_LENGTH];
        return new SequenceInputStream(new ByteArrayInputStream(iv),
                new CipherInputStream(inputStream, aes(Cipher.ENCRYPT_MODE, key, iv)));
    }

    public byte[] aesDecrypt(byte[] key, byte[][] data) throws GeneralSecurityException {
        byte[] bytes = concat(data);
        if (bytes.length < IV_LENGTH) {
            throw new GeneralSecurityException("AES data is shorter than its IV");
        }
        byte[] iv = java.util.Arrays.copyOf(bytes, IV_LENGTH);
        return aes(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
    }

    public InputStream aesDecrypt(byte[] key, InputStream inputStream) throws GeneralSecurityException, IOException {
        byte[] iv = inputStream.readNBytes(IV_LENGTH);
        if (iv.length < IV_LENGTH) {
            throw new GeneralSecurityException("AES stream is shorter than its IV");
        }
        return new CipherInputStream(inputStream, aes(Cipher.DECRYPT_MODE, key, iv));
    }

    public byte[] sha1(byte[][] data) {
        try {
            return MessageDigest.getInstance("SHA-1", provider).digest(concat(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] ecdsaSign(ECPrivateKey privateKey, byte[][] data) throws InvalidKeyException, SignatureException {
        Signature signature = signature();
        signature.initSign(privateKey);
        signature.update(concat(data));
        return signature.sign();
    }

    public boolean verify(byte[] signatureBytes, String keyAlgorithm, PublicKey publicKey, byte[][] data) throws GeneralSecurityException {
        Signature signature = signature();
        signature.initVerify(publicKey);
        signature.update(concat(data));
        return signature.verify(signatureBytes);
    }

    public Certificate readCertificate(byte[] encoded) throws CertificateException {
        return CertificateFactory.getInstance("X.509", provider).generateCertificate(new ByteArrayInputStream(encoded));
    }

    private Signature signature() {
        try {
            return Signature.getInstance(ECDSA, provider);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher aes(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        return cipher(AES, mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    }

    private Cipher cipher(String transformation, int mode, Key key, IvParameterSpec iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation, provider);
        if (iv == null) {
            cipher.init(mode, key, secureRandom);
        } else {
            cipher.init(mode, key, iv);
        }
        return cipher;
    }

    private static byte[] concat(byte[][] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
