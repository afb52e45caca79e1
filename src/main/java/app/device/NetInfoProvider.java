/*
 * Builds a NetInfo snapshot from the active network and the telephony operator name, using the
 * deprecated NetworkInfo API. A missing or disconnected network gives -1, Wi-Fi gives 0, and other
 * connections are classed by subtype.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetInfoProvider {

    private NetInfoProvider() {
    }

    @SuppressWarnings("deprecation")
    public static NetInfo get(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or a null operator name becomes an empty string, so every
        // NetInfo built here has a non-null operator.
        String operator = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetInfo(-1, operator);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new NetInfo(0, operator);
        }
        // Subtypes not listed fall to the default branch and are reported as 2 (3G); for example
        // HSPA gives 2, while LTE gives 3 and NR gives 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return new NetInfo(1, operator);
            case TelephonyManager.NETWORK_TYPE_LTE:
                return new NetInfo(3, operator);
            case TelephonyManager.NETWORK_TYPE_NR:
                return new NetInfo(4, operator);
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return new NetInfo(-1, operator);
            default:
                return new NetInfo(2, operator);
        }
    }
}
