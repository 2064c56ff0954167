/*
 * Holds the PM block shown below as a mutable Lombok data class; when reading, Jackson skips
 * properties it has no field for.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/*
 <PM>
        <As>00000000</As>
        <A>YYYYMMDD</A>
        <Icp>000000000000</Icp>
        <Ico>12345678</Ico>
        <Icz>00000</Icz>
    </PM>
 */

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pm {
    private As as;
    private A a;
    /**
     * These codes stay Strings, so zero-padded values such as 00000 keep their leading zeros.
     */
    private String icp;
    private String ico;
    private String icz;
}
