/*
 * A mutable pair of area ids sent with profile edits; LoginActivity passes it unchanged to both
 * repository profile-update calls.
 */
package com.lanlatra.video.modules.user.bean;

/**
 * 修改资料时附带的地区：省 areaId、市 subAreaId。
 */
public class PersonalExtraBean {
    private int areaId;
    private int subAreaId;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getSubAreaId() {
        return subAreaId;
    }

    public void setSubAreaId(int subAreaId) {
        this.subAreaId = subAreaId;
    }
}
