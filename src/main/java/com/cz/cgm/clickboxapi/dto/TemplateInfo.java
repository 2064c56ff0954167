/*
 * Describes a templated message: what kind it is, the receiver's and sender's names and genders,
 * and whether an email notification is sent. Instances come from the builder, and null fields are
 * left out of JSON output.
 */
package com.cz.cgm.clickboxapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Class TemplateInfo
 */
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateInfo {

  private Type type;
  /**
   * Both booleans are primitives, so the builder gives false when they are not set, while unset
   * strings stay null.
   */
  private boolean receiverIsPatient;
  private String receiverLastName;
  private String receiverFirstName;
  private String receiverGender;
  private String senderLastName;
  private String senderFirstName;
  private String senderGender;
  private boolean sendEMailNotification;

  @Builder
  TemplateInfo(Type type, boolean receiverIsPatient, String receiverLastName,
          String receiverFirstName, String receiverGender, String senderLastName,
          String senderFirstName, String senderGender, boolean sendEMailNotification) {
    this.type = type;
    this.receiverIsPatient = receiverIsPatient;
    this.receiverLastName = receiverLastName;
    this.receiverFirstName = receiverFirstName;
    this.receiverGender = receiverGender;
    this.senderLastName = senderLastName;
    this.senderFirstName = senderFirstName;
    this.senderGender = senderGender;
    this.sendEMailNotification = sendEMailNotification;
  }
}
