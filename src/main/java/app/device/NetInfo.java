package app.device;

/**
 * 网络快照: netType -1 未知, 0 wifi, 1 2g, 2 3g, 3 4g, 4 5g。
 */
public final class NetInfo {
    private final int netType;
    private final String operator;

    NetInfo(int netType, String operator) {
        this.netType = netType;
        this.operator = operator;
    }

    public int getNetType() {
        return netType;
    }

    public String getOperator() {
        return operator;
    }
}
