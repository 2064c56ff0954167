// Stand-in for the CGM LIFE SDK (com.cgm.life): a communication type catalog entry (PHONE_OFFICE, EMAIL, ...), written from this project's calls.
package com.cgm.life.catalogs.dto;

public class CommunicationType extends CatalogEntry {
}
