package app.data;

/**
 * 一次流量样本: dataType 2 = p2p, 3 = http; upload 为上行; value 为字节数。
 */
public final class FlowInfo {
    private final int dataType;
    private final boolean upload;
    private final long value;

    public FlowInfo(int dataType, boolean upload, long value) {
        this.dataType = dataType;
        this.upload = upload;
        this.value = value;
    }

    /** 与 FlowStatistic 的计数键一致: "appType_dataType_upload" */
    public String key(byte appType) {
        return appType + "_" + dataType + "_" + upload;
    }

    public long getValue() {
        return value;
    }
}
