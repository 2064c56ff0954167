/*
 * Registration input holding the acting SAM client, service, region and practice details; build it
 * with the Lombok builder, because the no-args constructor is private.
 */
package com.cz.cgm.clickboxapi.registration.dto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RegistrationDataDto {

    String actingSAMClient;

    String service;

    String region;

    RegistrationDataPractice regPractice;

}
