/*
 * Implements ShareImageExport. showShareImage fires the invitation API's shareInvite call and
 * subscribes a default observer from createObserver. shareToApp shows a ShareAppDialog for the
 * given app id.
 */
package com.lanlatra.video.share

import android.content.Context
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.api.InvitationApi
import com.lanlatra.video.feature.base.dialog.ShareAppDialog
import app.core.data.net.RetrofitFactory
import app.share.ShareImageExport

class ContentActionsImpl : ShareImageExport {

    /**
     * lazy builds the Retrofit service on the first getApi call and reuses that instance for every
     * later call.
     */
    private val apiLazy = lazy {
        RetrofitFactory.getRetrofit(URLConfig.URL_API).create(InvitationApi::class.java)
    }

    private fun getApi(): InvitationApi {
        return apiLazy.value
    }

    override fun showShareImage(context: Context) {
        getApi().shareInvite().subscribe(createObserver())
    }

    override fun shareToApp(context: Context, appId: Int) {
        DialogUtils.show(ShareAppDialog(context, appId))
    }
}
