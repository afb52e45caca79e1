/*
 * Builds the JSON reports this peer sends about itself. One is a full report with channel, network
 * and cache state. The other is a lighter cache report that is suppressed when nothing changed
 * since the last one. Both read the CacheInfo installed through updateCache. buildCacheReport also
 * reads the channel held by the owning RoomHolder and remembers the last report it returned.
 */
package app.p2p;

import android.content.Context;

import app.model.ChannelInfo;
import app.core.App2;
import app.device.NetInfo;
import app.device.NetInfoProvider;
import app.network.CacheInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 构建自身上报消息
 */
public final class ReportBuilder {

    /**
     * 是否启用缓存
     */
    boolean cacheEnabled;
    /**
     * 缓存模块对象 cacheInfo
     */
    CacheInfo cacheInfo;
    /**
     * The last report returned by buildCacheReport, used as the baseline for skipping unchanged
     * reports.
     */
    private JSONObject lastCacheReport;
    private final Context context;
    /**
     * Only its channel field is read, by buildCacheReport.
     */
    private final RoomHolder owner;


    ReportBuilder(RoomHolder owner) {
        this.owner = owner;
        this.context = App2.getInstance().getContext();
    }

    JSONObject buildReport(String channelName, byte channelNo, int sections) throws Throwable {
        JSONObject result = new JSONObject();
        NetInfo info = NetInfoProvider.get(context);
        result.put("channel", channelName);
        result.put("device", "android");
        // netTypeName maps code -1 to an empty string, 0 to wifi, 1 to 4 to the mobile
        // generations, and any other code to other.
        result.put("net_type", netTypeName(info.getNetType()));
        result.put("operator", info.getOperator());
        // 缓存资源
        result.put("cache_fingerprint", cacheInfo.getFingerprint(sections));
        // fragId
        result.put("pos", cacheInfo.getFragment(sections).position);
        result.put("ing", "");
        result.put("lat", "");
        result.put("channel_no", channelNo);
        // 场景组名称
        result.put("scene", cacheInfo.getScene());
        // 是否启用自身缓存
        result.put("cache", cacheInfo.isCacheEnabled() ? 1 : 0);
        return result;
    }

    /**
     * 缓存状态未变化时返回null
     */
    JSONObject buildCacheReport(int sections) throws Throwable {
        // Works on a local copy so that the fragment and the fingerprint come from the same
        // CacheInfo.
        CacheInfo cacheInfo = this.cacheInfo;
        ChannelInfo channelInfo = owner.channel;
        if (cacheInfo == null || channelInfo == null) {
            return null;
        }
        int fragId = cacheInfo.getFragment(sections).position;
        JSONArray cacheList = cacheInfo.getFingerprint(sections);
        JSONObject lastCache = lastCacheReport;
        // Suppressed only when both the position and the fingerprint text match the last report.
        // If the last report was pos 12 with [a,b], a second call with pos 12 and [a,b] returns
        // null, while pos 13 builds a new report.
        if (lastCache != null && lastCache.getInt("pos") == fragId) {
            if (cacheList.toString().equals(lastCache.get("cache_fingerprint").toString())) {
                return null;
            }
        }
        JSONObject target = new JSONObject();
        target.put("channel", channelInfo.getUuid());
        target.put("scene", channelInfo.getScene());
        target.put("pos", fragId);
        target.put("cache_fingerprint", cacheList);
        // Stored only when a report is produced, so a null return keeps the earlier baseline.
        lastCacheReport = target;
        return target;
    }

    boolean updateCache(CacheInfo cacheInfo) {
        CacheInfo oldCacheInfo = this.cacheInfo;
        if (oldCacheInfo == null) {
            oldCacheInfo = null;
        }
        this.cacheInfo = cacheInfo;
        this.cacheEnabled = cacheInfo.isCacheEnabled();
        // Returns true on the first install, or when the enabled flag is the same as before. It
        // returns false only when the flag flipped between the old and the new CacheInfo.
        return oldCacheInfo == null || oldCacheInfo.isCacheEnabled() == cacheInfo.isCacheEnabled();
    }

    /**
     * 获取网络类型
     */
    private static String netTypeName(int code) {
        switch (code) {
            case -1:
                return "";
            case 0:
                return "wifi";
            case 1:
                return "2g";
            case 2:
                return "3g";
            case 3:
                return "4g";
            case 4:
                return "5g";
            default:
                return "other";
        }
    }
}
