/*
 * Lists the three actions a DataStorageRequest can carry: CREATE, UPDATE and DELETE.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public enum DataStorageRequestAction {
  CREATE,
  UPDATE,
  DELETE
}
