/*
 * Module named webbrowser that starts QbSdk X5 environment initialisation during onInit and logs
 * each completion stage through X5InitCallback.
 */
package app.webbrowser

import android.util.Log
import com.lanlatra.basic.app.App
import com.lanlatra.basic.module.BaseModule
import com.lanlatra.basic.util.LogUtils
import com.tencent.smtt.sdk.QbSdk

class WebBrowserPlugin : BaseModule() {
    override fun onInit() {
        super.onInit()
        //X5内核初始化接口
        QbSdk.initX5Environment(App.getContext(), X5InitCallback())
    }

    class X5InitCallback : QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
            Log.i(LogUtils.TAG, "initX5Environment onCoreInitFinished")
        }

        /**
         * The result is only logged; nothing here acts on it.
         */
        override fun onViewInitFinished(result: Boolean) {
            Log.i(LogUtils.TAG, "initX5Environment onViewInitFinished:$result")
        }
    }

    override fun getName(): String = "webbrowser"

}
