/*
 * Holds a requester's name and postal address for JSON output, built only through the Lombok
 * builder; null fields are dropped from the written JSON.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(NON_NULL)
public class Zadatel {
    private String jmeno;
    private String adresa;
    private String adresaDop;
    private String psc;
    private String mesto;
    /**
     * Private, so the builder is the only outside way to create one.
     */
    private Zadatel(){};
}
