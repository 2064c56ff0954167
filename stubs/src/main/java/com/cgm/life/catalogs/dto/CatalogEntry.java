// Stand-in for the CGM LIFE SDK (com.cgm.life): the common part of catalog entries (code, catalog, name), written from this project's calls.
package com.cgm.life.catalogs.dto;

public abstract class CatalogEntry {

    private String code;
    private String catalogId;
    private String catalogVersion;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    /** The name; an entry set only by its code gives its code. */
    public String getName() {
        return name != null ? name : code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
