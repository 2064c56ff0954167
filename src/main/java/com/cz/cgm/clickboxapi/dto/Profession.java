/*
 * Lists the four professional roles a value can take.
 */
package com.cz.cgm.clickboxapi.dto;

public enum Profession {

    DOCTOR,
    DENTIST,
    ORTHODONTIST,
    ORAL_SURGEON

}
