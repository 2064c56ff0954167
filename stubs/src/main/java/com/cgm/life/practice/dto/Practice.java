// Stand-in for the CGM LIFE SDK (com.cgm.life): a practice (institution) as registered, written from this project's calls.
package com.cgm.life.practice.dto;

import com.cgm.life.shared.cdm.Address;
import com.cgm.life.shared.cdm.OrganizationIdentification;
import com.cgm.life.shared.cdm.Telecom;

import java.util.List;

public class Practice {

    private String name;
    private Address address;
    private List<Telecom> telecoms;
    private List<OrganizationIdentification> organizationIdentifications;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Telecom> getTelecoms() {
        return telecoms;
    }

    public void setTelecoms(List<Telecom> telecoms) {
        this.telecoms = telecoms;
    }

    public List<OrganizationIdentification> getOrganizationIdentifications() {
        return organizationIdentifications;
    }

    public void setOrganizationIdentifications(List<OrganizationIdentification> organizationIdentifications) {
        this.organizationIdentifications = organizationIdentifications;
    }
}
