/*
 * Checks runtime permission grants. Both methods use all, so an empty array or empty results count
 * as granted.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {

    /**
     * 是否已有全部权限
     */
    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<out String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun isAllGranted(grantResults: IntArray): Boolean =
        grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
