/*
 * Read-only roles list and class name used by a summary page.
 */
package com.lanlatra.bean2;

import java.util.List;

/**
 * 简介页需要的信息。
 */
public interface IVideoSummary {
    List<Role> getRoles();

    String getClassName();
}
