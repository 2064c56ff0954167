/*
 * Practice details from the registration form, mapped field by field into a Practice; create it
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
public class RegistrationDataPractice {

    String name;

    String countrycode;

    String street;

    String housenumber;

    String city;

    String postalcode;

    String phoneoffice;

    String phonemobile;

    String email;

    String activationkey;
}
