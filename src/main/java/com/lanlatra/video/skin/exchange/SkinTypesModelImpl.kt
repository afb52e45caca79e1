package com.lanlatra.video.skin.exchange

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.api.ApiConfig
import com.lanlatra.video.api.SkinConsumeApi
import com.lanlatra.video.modules.common.bean.SkinTypesBean
import io.reactivex.rxjava3.core.Observer
import lib.core.net.http.model.BaseModel

class SkinTypesModelImpl : BaseModel<SkinConsumeApi>(), SkinTypesModel {

    /**
     * The URL is read through ApiConfig each time getBaseUrl is called, not fixed at construction.
     */
    override fun getBaseUrl(): String = ApiConfig.getApiUrl()

    override fun getApiClass(): Class<SkinConsumeApi> = SkinConsumeApi::class.java

    override fun requestSkinTypes(
        skinId: Int,
        observer: Observer<BaseResponse<SkinTypesBean>>
    ) {
        // The request sent is consumeScoreForSkin(skinId). Its BaseResponse goes to observer
        // without being unwrapped here.
        request(api.consumeScoreForSkin(skinId)).subscribe(observer)
    }
}
