/*
 * Holds the signed-in user's names, institution, email, an elliptic-curve key pair with a further
 * private key, and two tokens with expiry values, built through the Lombok builder; null fields
 * are omitted from JSON.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoggedUserDto {
	private String firstName;
	private String lastName; 
	private String institutionUid;
	private ECPublicKey publicKey;
	private ECPrivateKey privateKey;
	private ECPrivateKey credentialKey;
	private String email;
	private String workingCredentials;
	private String jwtToken;
	private String jSessionId;
	/**
	 * Both expiry longs are primitives, so they default to zero when unset and are never omitted
	 * from JSON.
	 */
	private long jwtTokenExpiry;
	private long jSessionIdExpiry;
	
}
