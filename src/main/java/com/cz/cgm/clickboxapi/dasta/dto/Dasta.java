/*
 * Root of the Jackson XML binding: a dasta element's six attributes land in string fields,
 * repeated is children go into a list, and the zdroj_is and pm children become nested objects.
 * Unknown attributes and elements here are skipped rather than failing the parse.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Class with XML mapping for DASTA structure
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "dasta")
public class Dasta {

    @JacksonXmlProperty(isAttribute = true, localName = "schemaLocation")
    private String schemaLocation;
    @JacksonXmlProperty(isAttribute = true)
    private String id_soubor;
    @JacksonXmlProperty(isAttribute = true)
    private String ozn_soub;
    @JacksonXmlProperty(isAttribute = true)
    private String verze_ds;
    @JacksonXmlProperty(isAttribute = true)
    private String verze_nclp;
    @JacksonXmlProperty(isAttribute = true)
    private String ur;

    /**
     * There is no wrapper element, so each is element directly under dasta becomes one list entry.
     * When none appear, the list stays null, unlike Is.ip.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Is> is;

    private Zdroj_is zdroj_is;
    private Pm pm;
}
