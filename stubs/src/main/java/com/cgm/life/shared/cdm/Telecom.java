// Stand-in for the CGM LIFE SDK (com.cgm.life): a telecom entry (phone, e-mail), written from this project's calls.
package com.cgm.life.shared.cdm;

import com.cgm.life.catalogs.dto.CommunicationType;

public class Telecom {

    private CommunicationType type;
    private String telecomData;

    public CommunicationType getType() {
        return type;
    }

    public void setType(CommunicationType type) {
        this.type = type;
    }

    public String getTelecomData() {
        return telecomData;
    }

    public void setTelecomData(String telecomData) {
        this.telecomData = telecomData;
    }
}
