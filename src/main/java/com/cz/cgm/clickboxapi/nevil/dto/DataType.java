/*
 * Describes a data type by id and name, with two flags that switch snapshot caching and
 * attachments on or off.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class DataType {
    private String id;
    private String name;
    /**
     * Primitive booleans, so an unset flag reads as false rather than null, and the getters use
     * the is prefix: isEnableSnapshotCaching and isEnableAttachment.
     */
    private boolean enableSnapshotCaching;
    private boolean enableAttachment;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnableSnapshotCaching() {
        return enableSnapshotCaching;
    }

    public boolean isEnableAttachment() {
        return enableAttachment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnableSnapshotCaching(boolean enableSnapshotCaching) {
        this.enableSnapshotCaching = enableSnapshotCaching;
    }

    public void setEnableAttachment(boolean enableAttachment) {
        this.enableAttachment = enableAttachment;
    }
}
