package app.share

import android.content.Context
import com.lanlatra.bean2.SharePlatform

interface ShareActions {

    fun copyLink(context: Context, message: String)

    fun shareToQq(context: Context, message: String)

    fun shareToWeChat(context: Context, message: String)

    /**
     * Weibo is the only target here that also takes a title string.
     */
    fun shareToWeibo(context: Context, message: String, title: String)

    fun showSharePlatformPicker(context: Context, listener: (SharePlatform) -> Unit)

}
