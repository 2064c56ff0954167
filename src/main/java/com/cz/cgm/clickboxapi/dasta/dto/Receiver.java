/*
 * Addressing data for the party that receives a report, mirroring the Receiver element below.
 * Instances come from the Lombok builder, and Jackson omits null fields, so unset codes do not
 * appear in the output.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
 <Receiver>
        <CGMNumber>A12345</CGMNumber>
        <Icp>000000000000</Icp>
        <Ico>12345678</Ico>
        <Icz>00000</Icz>
 </Receiver>
 */
@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Receiver {
    private String cgmNumber;
    private String icp;
    private String ico;
    private String icz;
}
