// Stand-in for the CGM LIFE SDK (com.cgm.life): information on the platform, written from this project's calls.
package com.cgm.life.client.service;

public class AppService {

    public String getVersion() {
        return "LIFE stand-in 1.0";
    }
}
