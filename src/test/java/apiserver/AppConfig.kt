/*
 * Runs the app's own config load in a Robolectric test against the server's edited JSON, blocking
 * until the load callback fires or idleUntil gives up.
 */
package apiserver

import com.google.gson.JsonObject
import com.lanlatra.video.modules.index.messagemvp.ScheduleListener
import org.robolectric.RuntimeEnvironment

/** 按启动时的方式取应用配置：[edit] 先改替身的 config，再由 ScheduleListener.loadConfig 取回放进 GlobalData */
fun ApiServerRule.loadAppConfig(edit: JsonObject.() -> Unit = {}) {
    // The edit is made in place before loading, so the request already sees it.
    server.data().getAsJsonObject("config").edit()
    var loaded = false
    ScheduleListener(RuntimeEnvironment.getApplication()).loadConfig { loaded = true }
    idleUntil { loaded }
}
