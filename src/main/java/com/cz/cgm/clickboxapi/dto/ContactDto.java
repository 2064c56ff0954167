/*
 * Holds one contact's fields as a Lombok data class with generated accessors, equality and
 * builder; outside the package, instances come only from the builder, and JSON output omits null
 * fields.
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
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ContactDto {
	private String cgmNumber;
	private String givenName;
	private String publicKey;
	private String familyName;
	private String mailAddress;
	private String contactStatus;
	/**
	 * As a primitive it is never null, so JSON always includes it, defaulting to false.
	 */
	private boolean physician;
}
