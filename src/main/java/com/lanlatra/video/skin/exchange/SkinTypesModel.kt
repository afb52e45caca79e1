package com.lanlatra.video.skin.exchange

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.common.bean.SkinTypesBean
import g.a.a.b.l_2

interface SkinTypesModel {

    /**
     * Both the result and any error for skinId reach the caller only through observer.
     */
    fun requestSkinTypes(skinId: Int, observer: l_2<BaseResponse<SkinTypesBean>>)
}
