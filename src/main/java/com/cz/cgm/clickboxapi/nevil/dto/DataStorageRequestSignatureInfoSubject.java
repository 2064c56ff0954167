package com.cz.cgm.clickboxapi.nevil.dto;

public class DataStorageRequestSignatureInfoSubject {
  private String commonName;
  private String organization;
  private String country;

  public String getCommonName() {
    return commonName;
  }

  public String getOrganization() {
    return organization;
  }

  public String getCountry() {
    return country;
  }

  public void setCommonName(String commonName) {
    this.commonName = commonName;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

  public void setCountry(String country) {
    this.country = country;
  }
}
