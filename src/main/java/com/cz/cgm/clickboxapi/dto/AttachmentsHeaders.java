/*
 * Carries an attachment's upload metadata and turns it into HTTP headers for the sender side.
 * createSenderHeaders URL-encodes plain values, writes the recipient list as JSON, and runs the
 * checksum, EJBCA serial and signature bytes through encryptBytes with the caller's key.
 * encryptBytes and decryptString share one wire form: VxCrypto output, then Base64, then URL
 * encoding, which decryptString unwinds in reverse order. The other members are plain accessors,
 * so every value createSenderHeaders reads must be set first.
 */
package com.cz.cgm.clickboxapi.dto;

import com.cz.cgm.clickboxapi.common.exception.ClickboxException;
import com.cz.cgm.clickboxapi.common.util.Converters;
import com.cz.cgm.clickboxapi.crypto.VxCrypto;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.crypto.tls.HashAlgorithm;
import org.springframework.http.HttpHeaders;

public class AttachmentsHeaders {
  private String encryptedChecksum;
  private String encryptedEjbcaSN;
  private String encryptedSignature;
  private String signatureHashAlgorithm;

  private byte[] decryptedChecksum;
  private byte[] decryptedEjbcaSN;
  private byte[] decryptedSignature;
  private String fileName;
  private String fingerprint;
  private List<String> receivers;
  private long contentLength;

  /**
   * Filename, fingerprint, plain signature and contentLength come from this instance, while
   * recipients, checksum and the three encrypted values come from the argument, which may be this
   * same object. Any exception, such as a null string reaching URLEncoder.encode, is rethrown as a
   * ClickboxException carrying only its message.
   */
  public HttpHeaders createSenderHeaders(byte[] key, AttachmentsHeaders attachmentsHeaders) {
    HttpHeaders headers = new HttpHeaders();
    try {
      // The algorithm name is always SHA-256's name from the BouncyCastle table, not the
      // signatureHashAlgorithm field.
      headers.add("signatureHashAlgorithm",
          URLEncoder.encode(HashAlgorithm.getName(HashAlgorithm.sha256), "UTF-8"));
      headers.add("filename", URLEncoder.encode(getFileName(), "UTF-8"));
      headers.add("fingerprint", URLEncoder.encode(getFingerprint(), "UTF-8"));
      // Base64 can contain '+', '/' and '=', which are percent-encoded so form decoding keeps
      // them: "ab+/" becomes "ab%2B%2F".
      headers.add("signature", URLEncoder
          .encode(Base64.getEncoder().encodeToString(getDecryptedSignature()), "UTF-8"));
      headers.add("recipients",
          URLEncoder.encode(Converters.objectToJson(attachmentsHeaders.getReceivers()), "UTF-8"));
      // A decimal long holds only digits and perhaps '-', which URLEncoder leaves unchanged, so it
      // is added as is.
      headers.add("contentLength", Long.toString(getContentLength()));

      // The checksum bytes become a String using the platform default charset before URL encoding.
      headers.add("checksum",
          URLEncoder.encode(new String(attachmentsHeaders.getDecryptedChecksum()), "UTF-8"));
      headers.add("encryptedChecksum",
          encryptBytes(key, attachmentsHeaders.getDecryptedChecksum()));
      headers.add("encryptedEjbcaSN",
          encryptBytes(key, attachmentsHeaders.getDecryptedEjbcaSN()));
      headers.add("encryptedSignature",
          encryptBytes(key, attachmentsHeaders.getDecryptedSignature()));

      // Start of the day one hundred years from today in the server's zone, sent as epoch
      // milliseconds.
      long expirationDate = LocalDate.now().plusYears(100)
          .atStartOfDay(ZoneId.systemDefault()).toInstant()
          .toEpochMilli();
      headers.add("expirationDate", Long.toString(expirationDate));
    } catch (Exception e) {
      throw new ClickboxException(e.getMessage());
    }
    return headers;
  }

  /**
   * Undoes the encodings in reverse: URL-decode, Base64-decode, then pass the bytes and key to
   * VxCrypto.decryptData; a malformed Base64 string throws IllegalArgumentException, which is not
   * caught here.
   */
  public static byte[] decryptString(byte[] key, String encryptedString) {
    try {
      return VxCrypto.decryptData(key,
          Base64.getDecoder().decode(URLDecoder.decode(encryptedString, "UTF-8")));
    } catch (UnsupportedEncodingException e) {
      throw new ClickboxException(e.getMessage());
    }
  }

  /**
   * UnsupportedEncodingException is caught only because this URLEncoder.encode overload declares
   * it.
   */
  public static String encryptBytes(byte[] key, byte[] bytesToEncrypt) {
    try {
      return URLEncoder.encode(
          Base64.getEncoder().encodeToString(VxCrypto.encryptData(key, bytesToEncrypt)), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new ClickboxException(e.getMessage());
    }
  }

  public String getEncryptedChecksum() {
    return encryptedChecksum;
  }

  public String getEncryptedEjbcaSN() {
    return encryptedEjbcaSN;
  }

  public String getEncryptedSignature() {
    return encryptedSignature;
  }

  public String getSignatureHashAlgorithm() {
    return signatureHashAlgorithm;
  }

  public byte[] getDecryptedChecksum() {
    return decryptedChecksum;
  }

  public byte[] getDecryptedEjbcaSN() {
    return decryptedEjbcaSN;
  }

  public byte[] getDecryptedSignature() {
    return decryptedSignature;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFingerprint() {
    return fingerprint;
  }

  public List<String> getReceivers() {
    return receivers;
  }

  public long getContentLength() {
    return contentLength;
  }

  public void setEncryptedChecksum(String encryptedChecksum) {
    this.encryptedChecksum = encryptedChecksum;
  }

  public void setEncryptedEjbcaSN(String encryptedEjbcaSN) {
    this.encryptedEjbcaSN = encryptedEjbcaSN;
  }

  public void setEncryptedSignature(String encryptedSignature) {
    this.encryptedSignature = encryptedSignature;
  }

  public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
    this.signatureHashAlgorithm = signatureHashAlgorithm;
  }

  public void setDecryptedChecksum(byte[] decryptedChecksum) {
    this.decryptedChecksum = decryptedChecksum;
  }

  public void setDecryptedEjbcaSN(byte[] decryptedEjbcaSN) {
    this.decryptedEjbcaSN = decryptedEjbcaSN;
  }

  public void setDecryptedSignature(byte[] decryptedSignature) {
    this.decryptedSignature = decryptedSignature;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFingerprint(String fingerprint) {
    this.fingerprint = fingerprint;
  }

  public void setReceivers(List<String> receivers) {
    this.receivers = receivers;
  }

  public void setContentLength(long contentLength) {
    this.contentLength = contentLength;
  }
}
