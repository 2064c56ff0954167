/*
 * Pairs raw public key bytes with an email and a number for JSON, leaving out null fields.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PublicKeyDto {

    /**
     * Jackson writes byte arrays as Base64 text, and Lombok's generated equality compares the
     * array contents.
     */
    private byte[] publicKey;
    private String email;
    private String cgmNumber;

}
