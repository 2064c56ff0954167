// Stand-in for the CGM LIFE SDK (com.cgm.life): a country catalog entry, written from this project's calls.
package com.cgm.life.catalogs.dto;

public class Country extends CatalogEntry {
}
