// Stand-in for the CGM LIFE SDK (com.cgm.life): the registered practices, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.practice.dto.Practice;

public class PracticeService {

    /** The practice registered under this institution id; ElementNotFoundException when unknown. */
    public Practice getByCgmUid(String institutionId) {
        return LifePlatform.find(institutionId).practice;
    }
}
