/*
 * Model that issues the skin exchange request through ApiPresenter, which it supplies with the
 * base URL and the SkinConsumeApi class.
 */
package com.lanlatra.video.skin.exchange

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.api.SkinConsumeApi
import com.lanlatra.video.modules.common.bean.SkinTypesBean
import io.reactivex.rxjava3.core.Observer
import app.mvp.ApiPresenter

class SkinTypesModelImpl : ApiPresenter<SkinConsumeApi>(), SkinTypesModel {

    /**
     * The URL is read through URLConfig each time getBaseUrl is called, not fixed at construction.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API

    override fun getServiceClass(): Class<SkinConsumeApi> = SkinConsumeApi::class.java

    override fun requestSkinTypes(
        skinId: Int,
        observer: Observer<BaseResponse<SkinTypesBean>>
    ) {
        // The consumeScoreForSkin call is passed through applySchedulers, then the caller's
        // observer subscribes and receives the response or error.
        applySchedulers(api.consumeScoreForSkin(skinId)).subscribe(observer)
    }
}
