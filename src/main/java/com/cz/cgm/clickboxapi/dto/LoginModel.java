/*
 * Holds login data (a claim, a CGM number, a certificate string and a claim type), built through
 * the Lombok builder.
 */
package com.cz.cgm.clickboxapi.dto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Builder
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LoginModel {
    /**
     * Private, so outside code gets instances from the builder rather than an empty constructor.
     */
    private LoginModel() {
    }

    private String claim;
    private CgmNumber cgmNo;
    private String x509Certificate;
    private String credentialClaimType;
}
