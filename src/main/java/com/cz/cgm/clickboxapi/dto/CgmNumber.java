/*
 * Describes a directory number with its role and structural role for JSON; null strings are left
 * out.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CgmNumber {
  @JsonProperty("directory")
  private String directory;

  @JsonProperty("role")
  private String role;

  @JsonProperty("structuralRole")
  private String structuralRole;

  @JsonProperty("number")
  private String number;

  /**
   * Lombok names the accessors isPerson and setPerson, so the annotation fixes the JSON key as
   * "person"; being primitive, it is always written, false by default.
   */
  @JsonProperty("person")
  private boolean isPerson;
}
