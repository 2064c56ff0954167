/*
 * Lists the three assignment states of a life activation key, which LifeActivationKeyStatusReport
 * counts one by one.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public enum LifeActivationKeyStatus {
    UNASSIGNED,
    ASSIGNMENT_INITIATED,
    ASSIGNED
}
