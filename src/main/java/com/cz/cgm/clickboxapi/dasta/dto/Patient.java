/*
 * Holds one patient's identity for a report, matching the Patient element sketched below.
 * Instances come from the Lombok builder, which goes through the package-private all-args
 * constructor, and Jackson leaves out every field that is null when serializing.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
    <Patient>
        <PatientPrefix>Mr?</PatientPrefix>
        <PatientLastName><CDATA[ ]]></PatientLastName>
        <PatientFirstName><CDATA[ ]]></PatientFirstName>
        <PatientSuffix>Jr?</PatientSuffix>
        <PatientDateOfBirth>YYYY-MM-DD</PatientDateOfBirth>?
        <PatientSex>M|F|U</PatientSex>
        <PatientSSN><CDATA[ ]]></PatientSSN>
        <PatientISC>??</PatientISC>
    </Patient>
 */

@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Patient {

    private String patientPrefix;
    private String patientLastName;
    private String patientFirstName;
    private String patientSuffix;
    /**
     * Kept as a plain String, so the YYYY-MM-DD form from the sample is not parsed or checked
     * here; the same holds for the M, F, U codes in patientSex.
     */
    private String patientDateOfBirth;
    private String patientSex;
    private String patientSSN;
    private String patientISC;
}
