/*
 * View contract that the presenter calls with the SkinTypesBean after a successful exchange.
 */
package com.lanlatra.video.skin.exchange

import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.common.bean.SkinTypesBean

interface SkinTypesView : ContextOwner {

    fun showSkinTypes(bean: SkinTypesBean)
}
