// Stand-in for the CGM LIFE SDK (com.cgm.life): a gender catalog entry (MALE, FEMALE, UNKNOWN), written from this project's calls.
package com.cgm.life.catalogs.dto;

public class Gender extends CatalogEntry {
}
