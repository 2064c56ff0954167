// Stand-in for the CGM LIFE SDK (com.cgm.life): the configuration of the logged-in institution, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.participant.dto.InstitutionConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstitutionAdminService {

    private final LoginService loginService;

    public InstitutionAdminService(LoginService loginService) {
        this.loginService = loginService;
    }

    /** One config: institution id, CGM number, region, service and enrolled contracts; needs a login. */
    public Collection<InstitutionConfig> getInstitutionConfigs() {
        LifePlatform.Institution institution = loginService.institution();
        InstitutionConfig config = new InstitutionConfig();
        config.setInstitutionId(institution.id);
        config.setCgmNumber(institution.cgmNumber);
        config.setRegion(institution.region);
        config.setService(institution.service);
        config.setContractIdentifiers(new ArrayList<>(institution.contractIdentifiers));
        List<InstitutionConfig> configs = new ArrayList<>();
        configs.add(config);
        return configs;
    }
}
