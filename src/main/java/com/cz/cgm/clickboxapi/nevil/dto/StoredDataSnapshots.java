/*
 * Wraps a list of StoredDataSnapshot objects in a single field, and the getter returns the stored
 * list itself, so changes made through it affect this object.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import java.util.List;

public class StoredDataSnapshots {
    private List<StoredDataSnapshot> storedDataSnapshots;

    public List<StoredDataSnapshot> getStoredDataSnapshots() {
        return storedDataSnapshots;
    }

    public void setStoredDataSnapshots(List<StoredDataSnapshot> storedDataSnapshots) {
        this.storedDataSnapshots = storedDataSnapshots;
    }
}
