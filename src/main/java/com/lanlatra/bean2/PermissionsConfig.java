/*
 * One mutable flag saying whether the permission is required; it is false by default.
 */
package com.lanlatra.bean2;

/**
 * 是否必须授予存储权限。
 */
public class PermissionsConfig {
    private boolean required;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
