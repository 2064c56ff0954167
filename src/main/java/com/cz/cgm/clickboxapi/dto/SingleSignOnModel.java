/*
 * Takes in single sign-on account data through Lombok setters and ignores unknown JSON properties.
 * The fields have package access and no getters.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Setter;

@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleSignOnModel {
  /**
   * As a primitive, this defaults to false when it is never set.
   */
  boolean existSuperPin;
  String cgmNumber;
  String email;
  String workingCredential;
  String claim;
  String familyName;
  String givenName;
  String gender;
  String publicKey;
  String rootPrivateKey;
  String privateKey;
  String organisationName;
}
