/*
 * Lists the kinds of message that TemplateInfo.type can hold.
 */
package com.cz.cgm.clickboxapi.dto;

public enum Type {
  NEW_MAIL,
  REGISTRATION,
  ACCOUNT_ACTIVATION
} // EOF Type
