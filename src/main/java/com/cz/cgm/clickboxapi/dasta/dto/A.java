/*
 * Jackson XML mapping for an element whose typ and ind_kont are read as attributes and the other
 * five fields as child elements; unknown content is skipped.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class A {
    @JacksonXmlProperty(isAttribute = true)
    private String typ;

    @JacksonXmlProperty(isAttribute = true)
    private String ind_kont;

    private String jmeno;
    private String adr;
    private String psc;
    private String dop1;
    private String mesto;
}
