// Stand-in for the CGM LIFE SDK (com.cgm.life): the personal data of a person participant, written from this project's calls.
package com.cgm.life.participant.dto;

import com.cgm.life.catalogs.dto.Gender;

public class PersonalData {

    private String familyName;
    private String givenName;
    private Gender gender;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
