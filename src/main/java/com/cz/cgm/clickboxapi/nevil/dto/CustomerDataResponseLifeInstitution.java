/*
 * Middle level of the customer data nesting: pairs an institution uid with one tarif record, and a
 * tenant holds a list of these.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class CustomerDataResponseLifeInstitution {
    private String uid;
    /**
     * A single tarif, not a list; it stays null until the setter is called.
     */
    private CustomerDataResponseLifeInstitutionTarif tarif;

    public String getUid() {
        return uid;
    }

    public CustomerDataResponseLifeInstitutionTarif getTarif() {
        return tarif;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTarif(CustomerDataResponseLifeInstitutionTarif tarif) {
        this.tarif = tarif;
    }
}
