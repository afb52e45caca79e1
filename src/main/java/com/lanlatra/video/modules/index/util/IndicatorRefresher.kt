package com.lanlatra.video.modules.index.util

import cn.fxlcy.skin2.SkinApplier
import cn.fxlcy.skin2.SkinEvent
import cn.fxlcy.skin2.SkinInfo
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * On every skin event it calls notifyDataSetChanged(), ignoring both the event and the skin.
 */
internal class IndicatorRefresher : SkinApplier<CommonNavigator> {
    override fun apply(event: SkinEvent?, view: CommonNavigator, skin: SkinInfo?) {
        view.notifyDataSetChanged()
    }
}
