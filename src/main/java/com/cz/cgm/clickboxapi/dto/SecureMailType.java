package com.cz.cgm.clickboxapi.dto;

/**
   Secure Mail Type
*/
public enum SecureMailType {
  /**
   * Declaration order sets ordinal(); add new constants at the end rather than reordering.
   */
  RECEIVER,
  SENDER
} // EOF SecureMailType
