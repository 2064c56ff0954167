/*
 * Empty class with no fields or methods beyond the default constructor.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class DataStorageRequestSignatureInfoSubject {
}
