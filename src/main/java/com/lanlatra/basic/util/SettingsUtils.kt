/*
 * Opens this app's system details page, addressed by a package: URI built from the package name.
 */
package com.lanlatra.basic.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingsUtils {

    /**
     * 打开本应用的设置详情页；requestCode 为 -1 时不等待结果
     */
    @JvmStatic
    fun openAppSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        // Any other code goes to startActivityForResult, and the result comes back in
        // onActivityResult with that code.
        if (requestCode == -1) {
            activity.startActivity(intent)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
