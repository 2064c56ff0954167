/*
 * Carries a session key entry as JSON. Code outside the package builds it through the Lombok
 * builder, and Jackson reads it back through the private no-argument constructor and the setters.
 * Null fields are left out of the output, and unknown input properties are ignored.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/*
 *  A DTO module for Session key
 */
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionKeysDto {

  private String cgmNumber;
  private String purpose;
  /**
   * The value is stored exactly as given, because the builder does no encrypting or checking of
   * its own.
   */
  private String cryptedSessionKey;

  // SessionKeysDto Constructor
  @Builder
  SessionKeysDto(String cgmNumber, String purpose, String cryptedSessionKey) {
    this.cgmNumber = cgmNumber;
    this.purpose = purpose;
    this.cryptedSessionKey = cryptedSessionKey;
  }
} // EOF SessionKeysDto
