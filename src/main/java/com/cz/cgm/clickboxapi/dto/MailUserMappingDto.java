/*
 * Records per-user mail data: mailbox flags, dates and a template, serialized by Jackson with null
 * fields left out.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MailUserMappingDto {
    private String reference;
    private String user;
    private SecureMailType type;
    private String mailAddress;
    /**
     * The boolean flags are primitives that default to false, so Jackson always writes them, while
     * unset dates and objects are left out.
     */
    private boolean read;
    /**
     * The date is kept as a plain string, so no format is checked here.
     */
    private String readDate;
    private boolean answered;
    private String answerDate;
    private boolean forwarded;
    private String forwardDate;
    private boolean trash;
    private boolean draft;
    private boolean erased;

    private String serviceStatus;

    private TemplateInfo templateInfo;
}
