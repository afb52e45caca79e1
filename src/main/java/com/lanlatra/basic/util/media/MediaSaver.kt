/*
 * Inserts a bitmap into the system image store under a time-based name used as both title and
 * description. Null bitmaps are ignored.
 */
package com.lanlatra.basic.util.media

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore

object MediaSaver {
    /** 把图片存入系统相册 */
    @JvmStatic
    fun save(bitmap: Bitmap?, activity: Activity) {
        if (bitmap == null) return
        val name = "share_" + System.currentTimeMillis()
        @Suppress("DEPRECATION")
        MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, name, name)
    }
}
