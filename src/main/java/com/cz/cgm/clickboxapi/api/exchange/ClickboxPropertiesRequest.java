/*
 * Mutable holder pairing institution login data with a list of property entries; both fields start
 * null and change only through the setters, with no checks on what is passed.
 */
package com.cz.cgm.clickboxapi.api.exchange;

import com.cz.cgm.clickboxapi.dto.ClickboxPropertyDto;
import com.cz.cgm.clickboxapi.institution.exchange.LoginInstitutionRequest;

import java.util.List;

/**
 * This class represents incoming request body for POST/PUT clickbox properties
 * request
 *
 */
public class ClickboxPropertiesRequest {

	private LoginInstitutionRequest institution;
	/**
	 * The list is stored by reference, so later changes the caller makes to it show up here.
	 */
	private List<ClickboxPropertyDto> properties;

	public LoginInstitutionRequest getInstitution() {
		return institution;
	}

	public List<ClickboxPropertyDto> getProperties() {
		return properties;
	}

	public void setInstitution(LoginInstitutionRequest institution) {
		this.institution = institution;
	}

	public void setProperties(List<ClickboxPropertyDto> properties) {
		this.properties = properties;
	}

}
