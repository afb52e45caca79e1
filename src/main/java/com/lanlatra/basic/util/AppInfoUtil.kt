/*
 * Reads this app's version and label and the device's ANDROID_ID. Nullable platform values become
 * empty strings.
 */
package com.lanlatra.basic.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object AppInfoUtil {
    @JvmStatic
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** 应用名称 */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** 设备标识 */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDevice(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
