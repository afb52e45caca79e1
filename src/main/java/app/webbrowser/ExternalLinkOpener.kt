package app.webbrowser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 非 http/https/file 链接返回 true，交由外部处理
 */
@SuppressLint("WrongConstant")
fun openInExternalApp(context: Context, url: String?): Boolean {
    // A null URL counts as external, so the caller will not load it.
    if (url == null) return true
    // Only these three schemes stay in-app; any other scheme returns true.
    if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("file://")) return false
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    val packageManager = context.packageManager
    val componentName = intent.resolveActivity(packageManager)
    if (componentName != null) {
        packageManager.getActivityInfo(componentName, 1)
        // The context may be the application, so the other app opens in its own task.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
    return true
}
