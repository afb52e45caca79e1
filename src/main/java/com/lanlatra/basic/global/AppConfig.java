package com.lanlatra.basic.global;

import com.lanlatra.basic.R;
import com.lanlatra.basic.app.App;

public final class AppConfig {
    private AppConfig() {
    }

    /** 应用与平台编号，随每个请求发送 */
    public static final class Platform {
        private Platform() {
        }

        public static String getAppId() {
            return App.getInstance().getString(R.string.app_id);
        }

        public static String getPlatformId() {
            return App.getInstance().getString(R.string.platform_id);
        }
    }
}
