/*
 * Holds the version check response: whether an update exists, whether it is forced, its notes, its
 * download address and the update type.
 */
package com.lanlatra.video.modules.index.bean;

/**
 * 版本检查结果。
 */
public class UpdateBean {
    /** 2：更新前需检查存储权限 */
    private int updateType;
    private boolean hasUpdate;
    private boolean force;
    private String description;
    private String downloadUrl;

    public int getUpdateType() {
        return updateType;
    }

    /**
     * The getter uses the field's own name instead of an is- prefix.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
