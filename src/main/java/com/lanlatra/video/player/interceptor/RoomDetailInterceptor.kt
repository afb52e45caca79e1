/*
 * Intercepts ARouter navigation to the player detail route. When the config's detail check is on,
 * it redirects to the detail check route with the same extras; every other route passes through
 * unchanged.
 */
package com.lanlatra.video.player.interceptor

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.repository.config.ConfigBean

class RoomDetailInterceptor : IInterceptor {

    override fun init(context: Context?) {
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        if (postcard.path == "/player/detail") {
            //重定向拦截
            if (isDetailCheckRequired()) {
                // The original navigation is interrupted first. The new route has a different
                // path, so it passes through this interceptor without being redirected again.
                callback.onInterrupt(null)
                ARouter.getInstance().build("/player/detailcheck2")
                    .with(postcard.extras)
                    .navigation()
            } else {
                callback.onContinue(postcard)
            }
        } else {
            callback.onContinue(postcard)
        }
    }

    private fun isDetailCheckRequired(): Boolean {
        return ConfigBean.getInstance().isDetailCheckOpen()
    }
}
