/*
 * Maps the four attributes of an XML element to strings through Jackson's XML module, ignoring any
 * unknown properties when reading.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class Zdroj_is {
    /**
     * Each field here is read from and written as an XML attribute rather than a child element.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String kod_firmy;
    @JacksonXmlProperty(isAttribute = true)
    private String kod_prog;
    @JacksonXmlProperty(isAttribute = true)
    private String verze_prog;
    @JacksonXmlProperty(isAttribute = true)
    private String liccis_prog;
}
