/*
 * Binds an is element: four attributes, nested as and a objects, and any number of ip records;
 * unknown attributes and children are skipped.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class Is{
    @JacksonXmlProperty(isAttribute = true)
    private String icl;
    @JacksonXmlProperty(isAttribute = true)
    private String icp;
    @JacksonXmlProperty(isAttribute = true)
    private String icz;
    @JacksonXmlProperty(isAttribute = true)
    private String ico;

    /**
     * Unwrapped, so repeated ip siblings fill the list; the initializer leaves it empty, not null,
     * when none appear.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Ip> ip = new ArrayList<>();

    private As as;
    private A a;
}
