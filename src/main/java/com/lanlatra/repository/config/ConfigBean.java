/*
 * App configuration sent by the server and kept in GlobalData. getInstance looks up the stored
 * copy on every call. If none is stored it returns a new ConfigBean: all flags false, strings and
 * adConfig null, and an empty score list. That new object is not stored, so changes made to it are
 * not kept.
 */
package com.lanlatra.repository.config;

import com.lanlatra.advlib.AdConfig;
import com.lanlatra.basic.global.GlobalData;

import java.util.Collections;
import java.util.List;

/**
 * 服务器下发的应用配置，保存在 GlobalData 中；未下发时为默认配置。
 */
public class ConfigBean {
    private boolean detailCheckOpen;
    private boolean adVisible;
    private boolean activityEnabled;
    private boolean userCenterAdEnabled;
    private AdConfig adConfig;
    private String systemNotice;
    private boolean showEmptyStatus;
    private boolean playHidden;
    private String shareUrl;
    private boolean personalPageDisabled;
    private List<ScoreBean> scoreList;

    public static ConfigBean getInstance() {
        ConfigBean config = GlobalData.getInstance().get(ConfigBean.class);
        return config == null ? new ConfigBean() : config;
    }

    /** 打开详情页前是否先转到检查页 */
    public boolean isDetailCheckOpen() {
        return detailCheckOpen;
    }

    /** 是否显示广告 */
    public boolean isAdVisible() {
        return adVisible;
    }

    /** 是否弹出活动 */
    public boolean isActivityEnabled() {
        return activityEnabled;
    }

    public boolean isUserCenterAdEnabled() {
        return userCenterAdEnabled;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /** 系统公告 */
    public String getSystemNotice() {
        return systemNotice;
    }

    public boolean isShowEmptyStatus() {
        return showEmptyStatus;
    }

    /** 是否隐藏播放标记 */
    public boolean isPlayHidden() {
        return playHidden;
    }

    /** 推广分享链接 */
    public String getShareUrl() {
        return shareUrl;
    }

    /** 是否关闭个人主页（关闭时点头像不跳转） */
    public boolean isPersonalPageDisabled() {
        return personalPageDisabled;
    }

    /** 各项消耗积分（type 9 创建放映厅、10 放映厅继续观看） */
    public List<ScoreBean> getScoreList() {
        // A missing list reads as an immutable empty list, so callers can loop over it without a
        // null check but cannot add to it.
        return scoreList == null ? Collections.emptyList() : scoreList;
    }

    /**
     * One cost entry: type identifies the action and score is the points that action costs.
     */
    public static class ScoreBean {
        private int type;
        private int score;

        public int getType() {
            return type;
        }

        public int getScore() {
            return score;
        }
    }
}
