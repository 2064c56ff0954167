/*
 * Top of a three-level nesting: a list of tenants, each holding life institutions that each hold
 * one tarif.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;

public class CustomerDataResponse {
    private List<CustomerDataResponseTenant> tenants;

    public List<CustomerDataResponseTenant> getTenants() {
        return tenants;
    }

    public void setTenants(List<CustomerDataResponseTenant> tenants) {
        this.tenants = tenants;
    }
}
