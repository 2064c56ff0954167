/*
 * Binds one ip element: six string child elements, a text-only dat_dn, and nested objects for lo,
 * v, z, zon, p and a; unmatched content is skipped.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ip {
    private String rodcis;
    private String jmeno;
    private String prijmeni;
    private String sex;
    private String titul_pred;
    private String titul_za;

    private Dat_dn dat_dn;

    private Lo lo;
    private V v;
    private Z z;
    private Zon zon;
    private P p;
    private A a;
}
