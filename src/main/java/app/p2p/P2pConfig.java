/*
 * Turns a server JSON object into an immutable set of P2P settings. parse reads each key on its
 * own, so a missing or unreadable key only logs a stack trace and falls back to that key's default
 * rather than failing the whole parse. Some values are converted on the way in, and some getters
 * clamp or convert again when read.
 */
package app.p2p;

import android.util.Log;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2pConfig {

    private final int section;
    private final boolean p2pEnabled;
    private final int cacheReportInterval;
    private final int flowReportInterval;
    private final int overtimeNum;
    private final int peerFreeTime;
    /**
     * Null when parse ran with enableStun false or when the stun_servers array could not be read.
     */
    private final List<String> stunServers;
    private final String reportHostName;
    private final float cacheRate;
    private final int maxChannel;
    /**
     * Held in milliseconds, because parse multiplies the seconds read from JSON by 1000.
     */
    private final int sendCache;

    private P2pConfig(int section, boolean p2pEnabled, int cacheReportInterval, int flowReportInterval, int overtimeNum,
                      int peerFreeTime, List<String> stunServers, String reportHostName, float cacheRate, int maxChannel, int sendCache) {
        this.section = section;
        this.p2pEnabled = p2pEnabled;
        this.cacheReportInterval = cacheReportInterval;
        this.flowReportInterval = flowReportInterval;
        this.overtimeNum = overtimeNum;
        this.peerFreeTime = peerFreeTime;
        this.stunServers = stunServers;
        this.reportHostName = reportHostName;
        this.cacheRate = cacheRate;
        this.maxChannel = maxChannel;
        this.sendCache = sendCache;
    }

    public static P2pConfig parse(JSONObject json, boolean enableStun) throws Throwable{
        String p2p = null;
        // p2p 开关
        try {
            // If reading fails, p2p stays null and P2P ends up disabled; only the exact value "on"
            // enables it.
            p2p = json.getString("p2p");
        } catch (Throwable e) {
            logError(e);
        }
        // webRtc 开关
        boolean p2pEnabled = "on".equals(p2p);
        // Defaults apply per key: a JSON object without section still yields 5, while the other
        // keys keep the values actually read.
        int sectionDuration = getIntOrDefault(json, "section", 5);
        // 流量上报间隔
        int flowReportInterval = getIntOrDefault(json, "flow_report_interval", 35);
        // 缓存上报间隔
        int cacheReportInterval = getIntOrDefault(json, "cache_report_interval", 10);
        // 网络超时次数
        int overtimeNum = getIntOrDefault(json, "overtime_num", 10);
        // peer 空闲时间阀值(分钟),默认3分钟
        int peerFreeTime = getIntOrDefault(json, "peer_free_time", 3);
        // 缓存比例(百分比转为小数)
        float cacheRate = (float) getIntOrDefault(json, "cache_rate", 25) / 100F;
        // 最大通道数量
        int maxChannels = getIntOrDefault(json, "max_channel", 5);
        // 获取stun网络服务器
        List<String> stunServers = null;
        // Without enableStun the list stays null whatever the JSON holds.
        if (enableStun) {
            try {
                // A missing array leaves the list null; an element that fails to read ends the
                // loop, keeps the entries added so far, and drops the error without logging it.
                JSONArray jsonArray = json.getJSONArray("stun_servers");
                int length = jsonArray.length();
                stunServers = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    stunServers.add(jsonArray.getString(i));
                }
            } catch (Throwable e) {
            }
        }
        // 获取flow_report_host
        String flowReportHost = null;
        try {
            // Unlike the numeric keys this has no default, so on failure the report host stays
            // null.
            flowReportHost = json.getString("flow_report_host");
        } catch (Throwable e) {
            logError(e);
        }
        // p2p网络缓存资源时长(秒, 转为毫秒)
        int sendCache = getIntOrDefault(json, "send_cache", 30);
        // Example: send_cache 30 is stored as 30000.
        return new P2pConfig(sectionDuration, p2pEnabled, cacheReportInterval, flowReportInterval, overtimeNum, peerFreeTime, stunServers, flowReportHost, cacheRate, maxChannels, sendCache * 1000);
    }

    private static int getIntOrDefault(JSONObject json, String key, int defVal) {
        // Any failure of getInt, a missing key included, is logged and the call returns defVal.
        int result = defVal;
        try {
            result = json.getInt(key);
        } catch (Throwable e) {
            logError(e);
        }
        return result;
    }

    private static void logError(Throwable err) {
        Logger.error(null, Log.getStackTraceString(err));
    }

    public int getCacheReportInterval() {
        return cacheReportInterval;
    }

    public String getReportHost() {
        return reportHostName;
    }

    public int getFlowReportInterval() {
        return flowReportInterval;
    }

    public int getMaxChannel() {
        return maxChannel;
    }

    public int getOvertimeNum() {
        // Floors the timeout count at 2: a stored 0 or 1 reads as 2, while 10 stays 10.
        if (overtimeNum < 2) {
            return 2;
        }
        return overtimeNum;
    }

    public int getPeerFreeTime() {
        // Converts minutes to seconds with a floor of one minute: 3 gives 180, and 0 or a negative
        // value gives 60.
        return Math.max(peerFreeTime, 1) * 60;
    }

    public int getSendCache() {
        return sendCache;
    }

    public float getCacheRate() {
        // Already a fraction, because parse divided cache_rate by 100, so 25 became 0.25.
        return cacheRate;
    }

    public int getSection() {
        return section;
    }

    public List<String> getStunServers() {
        // May be null; see parse.
        return stunServers;
    }

    public boolean isP2pEnabled() {
        return p2pEnabled;
    }
}
