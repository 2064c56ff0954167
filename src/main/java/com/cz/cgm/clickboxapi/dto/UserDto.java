/*
 * Holds a user's names, CGM number, EC public key, email and credentials string for sending to the
 * client as JSON. Because of @JsonInclude(NON_NULL), any field left null is left out of the
 * output. Instances come from the Lombok builder, since the no-args constructor is private and the
 * all-args one is package-private.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.security.interfaces.ECPublicKey;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;
import static lombok.AccessLevel.PACKAGE;
import static lombok.AccessLevel.PRIVATE;

/***
 *
 * Contains information about user which later transfer over http as JSON to the client.
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonInclude(NON_NULL)
@NoArgsConstructor(access = PRIVATE)
@AllArgsConstructor(access = PACKAGE)
@Builder
public class UserDto {
    private String givenName;
    private String familyName;
    private String cgmNumber;
    private ECPublicKey publicKey;
    private String email;
    private String workingCredentials;
}
