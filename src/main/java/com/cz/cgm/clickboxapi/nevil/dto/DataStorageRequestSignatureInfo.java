/*
 * Holds signature details for a DataStorageRequest: issuer, serial, an expiry value, a fingerprint
 * and a nested subject object.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class DataStorageRequestSignatureInfo {
  private String issuer;
  private String serial;
  /**
   * validTo is a plain string, so no date parsing or expiry check happens in this class.
   */
  private String validTo;
  private String fingerprint;
  /**
   * A nested DataStorageRequestSignatureInfoSubject, null until set, so readers must check it
   * before going deeper.
   */
  private DataStorageRequestSignatureInfoSubject subject;

  public String getIssuer() {
    return issuer;
  }

  public String getSerial() {
    return serial;
  }

  public String getValidTo() {
    return validTo;
  }

  public String getFingerprint() {
    return fingerprint;
  }

  public DataStorageRequestSignatureInfoSubject getSubject() {
    return subject;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public void setValidTo(String validTo) {
    this.validTo = validTo;
  }

  public void setFingerprint(String fingerprint) {
    this.fingerprint = fingerprint;
  }

  public void setSubject(DataStorageRequestSignatureInfoSubject subject) {
    this.subject = subject;
  }
}
