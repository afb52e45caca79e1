/*
 * currentSkin is rebuilt on every read, either from the comma-separated colour string saved by
 * changeSkin or from the lazily built default. install hooks bindSkinAttrs into layout inflation,
 * so each inflated view whose android:textColor or android:background names one of the skin_color
 * resources gets an applier bound and applied at once. Both kinds of skin are marked light.
 */
package cn.fxlcy.skin2

import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.MoreLayoutInflater
import androidx.core.content.ContextCompat
import com.lanlatra.basic.R
import com.lanlatra.basic.app.App
import core.store.Prefs

/**
 * 皮肤管理：当前皮肤，以及在布局加载时把引用了皮肤颜色（@color/skin_color_N）的控件绑定到皮肤上。
 */
class SkinManager private constructor() {

    /**
     * 当前皮肤：换过皮肤时是保存的那一套，否则是默认皮肤
     */
    val currentSkin: SkinInfo
        get() = Prefs.getString(KEY_SKIN_COLORS)?.let { colors ->
            SkinInfo(colors.split(',').map { it.toInt() }.toIntArray(), true)
        } ?: defaultSkin

    /**
     * 默认皮肤，颜色取自 skin_color_*
     */
    private val defaultSkin: SkinInfo by lazy {
        // App.getContext needs App.onCreate to have run, so the default skin must not be built
        // earlier.
        val context = App.getContext()
        SkinInfo(SKIN_COLORS.map { ContextCompat.getColor(context, it) }.toIntArray(), true)
    }

    /**
     * 换上一套皮肤（按下标的颜色）并保存；已显示的视图调用 applySkin 后生效
     */
    fun changeSkin(colors: IntArray) {
        // Example: colours 1, 2, 3 are saved as "1,2,3", and currentSkin reads them back as the
        // same array.
        Prefs.put(KEY_SKIN_COLORS, colors.joinToString(","))
    }

    /**
     * 给布局加载装上换肤拦截：textColor、background 引用皮肤颜色的控件会绑定对应的颜色
     */
    fun install(inflater: MoreLayoutInflater) {
        inflater.addViewInterceptor { view, attrs -> bindSkinAttrs(view, attrs) }
    }

    private fun bindSkinAttrs(view: View, attrs: AttributeSet) {
        val appliers = mutableListOf<SkinApplier<View>>()
        val textColor = skinColorIndex(view, attrs, "textColor")
        if (textColor != null && view is TextView) {
            appliers.add(SkinApplier { _, v, skin -> (v as TextView).setTextColor(skin.getColor(textColor)) })
        }
        val background = skinColorIndex(view, attrs, "background")
        if (background != null) {
            appliers.add(SkinApplier { _, v, skin -> v.setBackgroundColor(skin.getColor(background)) })
        }
        if (appliers.isNotEmpty()) {
            // applyNow replaces the inflated colours with the current skin's at once; autoUpdate
            // defaults to true, so applySkin reapplies them later.
            view.bind(appliers, applyNow = true)
        }
    }

    /**
     * 属性引用的是 skin_color_N 时返回 N
     */
    private fun skinColorIndex(view: View, attrs: AttributeSet, name: String): Int? {
        val resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0)
        val index = SKIN_COLORS.indexOf(resId)
        // Example: android:textColor="@color/skin_color_1" yields that resource id, found at
        // position 1, so getColor(1) is used; a literal colour gives 0 and so null.
        return if (resId != 0 && index >= 0) index else null
    }

    companion object {
        private const val KEY_SKIN_COLORS = "skin_colors"

        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

        private val SKIN_COLORS = intArrayOf(R.color.skin_color_0, R.color.skin_color_1, R.color.skin_color_2)

        private val instance = SkinManager()

        @JvmStatic
        fun getInstance(): SkinManager = instance
    }
}
