/*
 * Model contract: one request keyed by skin id, whose BaseResponse of SkinTypesBean is delivered
 * to the given Observer.
 */
package com.lanlatra.video.skin.exchange

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.common.bean.SkinTypesBean
import io.reactivex.rxjava3.core.Observer

interface SkinTypesModel {

    fun requestSkinTypes(skinId: Int, observer: Observer<BaseResponse<SkinTypesBean>>)
}
