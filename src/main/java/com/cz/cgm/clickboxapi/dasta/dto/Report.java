/*
 * Top-level report message that ties the receiver, sender, patient and zadatel blocks to the file
 * name, version, type, number and priority values from the example below. Like Patient and
 * Receiver, it is assembled with the Lombok builder and serialized without its null fields.
 */
package com.cz.cgm.clickboxapi.dasta.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Report {
    private Receiver receiver;
    private Sender sender;
    private String fileName;
    private String version;
    private String reportType;
    private String reportNumber;
    /**
     * Priority is a free String; the example uses N, and no set of allowed values is enforced
     * here.
     */
    private String priority;
    private Patient patient;
    private Zadatel zadatel;

    /**
     * Example
     *
     <Report>
         <Receiver>...</Receiver>
         <Sender>...</Sender>
         <FileName>report.pdf</FileName>
         <Version>1.0</Version>
         <ReportType>KARTA_CGM</ReportType>
         <ReportNumber>PNX0000</ReportNumber>
         <Priority>N</Priority>
         <Patient>...</Patient>
         <UserID></UserID> ??????????????
         <Comment></Comment> ??????????????
         <Zadatel>...</Zadatel>
     </Report>
     *
     */
}
