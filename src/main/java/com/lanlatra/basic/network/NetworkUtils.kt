/*
 * Reports connectivity from the active network's deprecated NetworkInfo. isNetworkAvailable uses
 * the app context from App, while getNetworkType maps Wi-Fi, mobile subtypes and other transports
 * to short lowercase labels.
 */
package com.lanlatra.basic.network

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.lanlatra.basic.app.App

object NetworkUtils {
    /** 当前是否有可用网络 */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = activeNetwork(App.getContext())?.isConnected == true

    /** 网络类型："wifi"、"2g"/"3g"/"4g"/"5g"，其它移动网络为 "mobile"，没有网络为 "none" */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val info = activeNetwork(context)
        // A missing network and one that exists but is not connected both count as no network.
        if (info == null || !info.isConnected) return "none"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "wifi"
        // Transports other than Wi-Fi and mobile return the platform's own type name in lower
        // case, not a fixed label.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return info.typeName.lowercase()
        // Mobile subtypes not listed below, including unknown ones, fall back to "mobile".
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            else -> "mobile"
        }
    }

    @Suppress("DEPRECATION")
    private fun activeNetwork(context: Context): android.net.NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
}
