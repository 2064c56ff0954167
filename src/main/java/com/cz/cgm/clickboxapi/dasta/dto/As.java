/*
 * Binds a typ attribute plus obsah and vnitrni child elements; any other content in the element is
 * skipped without error.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class As {
    @JacksonXmlProperty(isAttribute = true)
    private String typ;

    private String obsah;
    private String vnitrni;
}
