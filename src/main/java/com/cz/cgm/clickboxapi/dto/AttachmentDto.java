/*
 * Holds one attachment's sender, name, reference, byte size and purpose for JSON; instances come
 * from the builder, null strings are omitted, and size is always written.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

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
public class AttachmentDto {
  private String sender;
  private String name;
  private String reference;
  private long size;
  private String purpose;
}
