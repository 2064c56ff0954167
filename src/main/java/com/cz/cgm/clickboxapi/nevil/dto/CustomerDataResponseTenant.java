/*
 * Groups life institutions under a tenant's sapId, and CustomerDataResponse holds a list of these
 * tenants.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;

public class CustomerDataResponseTenant {
    private String sapId;
    /**
     * The setter stores the given list reference as it is, so later changes the caller makes to
     * that list show through this object, and null is kept as null.
     */
    private List<CustomerDataResponseLifeInstitution> lifeInstitutions;

    public String getSapId() {
        return sapId;
    }

    public List<CustomerDataResponseLifeInstitution> getLifeInstitutions() {
        return lifeInstitutions;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public void setLifeInstitutions(List<CustomerDataResponseLifeInstitution> lifeInstitutions) {
        this.lifeInstitutions = lifeInstitutions;
    }
}
