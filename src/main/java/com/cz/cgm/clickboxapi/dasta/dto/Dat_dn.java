/*
 * Holds an element's text content as one unparsed string; attributes on the element are skipped by
 * ignoreUnknown.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dat_dn {
    @JacksonXmlText
    private String value;
}
