// Stand-in for the CGM LIFE SDK (com.cgm.life): an address, written from this project's calls.
package com.cgm.life.shared.cdm;

import com.cgm.life.catalogs.dto.Country;

public class Address {

    private String street;
    private String houseNumber;
    private String city;
    private String postalCode;
    private Country country;

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
