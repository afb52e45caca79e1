package com.lanlatra.repository.config;

import com.lanlatra.basic.global.GlobalData;

/**
 * 服务器下发的应用配置，保存在 GlobalData 中；未下发时为默认配置。
 */
public class ConfigBean {
    private boolean detailCheckOpen;

    public static ConfigBean getInstance() {
        ConfigBean config = GlobalData.getInstance().get(ConfigBean.class);
        return config == null ? new ConfigBean() : config;
    }

    /** 打开详情页前是否先转到检查页 */
    public boolean isDetailCheckOpen() {
        return detailCheckOpen;
    }
}
