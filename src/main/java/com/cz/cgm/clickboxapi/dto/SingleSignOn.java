/*
 * Holds three string values for a single sign-on request and is built through the Lombok builder.
 * Equality and toString cover all three fields.
 */
package com.cz.cgm.clickboxapi.dto;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class SingleSignOn {

  private String certificateSN;
  private String encryptedMetaData;
  private String checksumJWT;

  // SingleSignOn Constructor
  @Builder
  SingleSignOn(String certificateSN, String encryptedMetaData, String checksumJWT) {
    this.certificateSN = certificateSN;
    this.encryptedMetaData = encryptedMetaData;
    this.checksumJWT = checksumJWT;
  }
} // EOF SingleSignOn
