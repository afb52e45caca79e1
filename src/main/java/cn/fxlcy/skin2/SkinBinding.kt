/*
 * bind adds appliers to a list kept in the view's skin_binding tag, optionally applying each at
 * once with a null event; applySkin then walks the view and all descendants, reapplying each
 * autoUpdate binding.
 */
package cn.fxlcy.skin2

import android.view.View
import android.view.ViewGroup
import com.lanlatra.basic.R

/**
 * 视图上绑定的皮肤应用
 */
private class SkinBinding(val applier: SkinApplier<View>, val autoUpdate: Boolean)

/**
 * 把视图绑定到皮肤上。
 *
 * @param applyNow 立即用当前皮肤应用一次
 * @param autoUpdate 之后的 applySkin 会再次应用
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> V.bind(applyOn: MutableList<SkinApplier<V>>, applyNow: Boolean = false, autoUpdate: Boolean = true) {
    /**
     * The list is created on the first bind; later binds append, so binding one applier twice
     * applies it twice.
     */
    val bindings = getTag(R.id.skin_binding) as? MutableList<SkinBinding> ?: mutableListOf<SkinBinding>().also {
        setTag(R.id.skin_binding, it)
    }
    val skin = SkinManager.getInstance().currentSkin
    for (applier in applyOn) {
        bindings.add(SkinBinding(applier as SkinApplier<View>, autoUpdate))
        if (applyNow) {
            applier.apply(null, this, skin)
        }
    }
}

/**
 * 用当前皮肤重新应用这个视图及其子视图上自动更新的绑定
 */
@Suppress("UNCHECKED_CAST")
fun View.applySkin() {
    val skin = SkinManager.getInstance().currentSkin
    val event = SkinEvent(skin)
    (getTag(R.id.skin_binding) as? List<SkinBinding>)?.forEach {
        if (it.autoUpdate) it.applier.apply(event, this, skin)
    }
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).applySkin()
        }
    }
}
