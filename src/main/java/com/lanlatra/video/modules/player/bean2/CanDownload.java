/*
 * Has no setter, so code can only read the nullable flag.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * 是否允许下载；没有该字段时为 null。
 */
public class CanDownload {
    private Boolean downloadEnable;

    public Boolean getDownloadEnable() {
        return downloadEnable;
    }
}
