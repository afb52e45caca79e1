/*
 * Lists the available skins by index and lets the user exchange one through the presenter. When
 * the presenter reports the new type through showSkinTypes, the skin's color 1 is swapped and the
 * whole window is re-skinned. A row counts as in use when the current skin's color 1 equals that
 * index's color from skin_page_inner. Both string arrays must therefore line up index by index.
 */
package com.lanlatra.video.skin.exchange

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import cn.fxlcy.skin2.SkinManager
import cn.fxlcy.skin2.applySkin
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.video.common.R
import com.lanlatra.video.modules.common.bean.SkinTypesBean
import com.lanlatra.video.task.TaskRowAdapter

/**
 * 换肤页（从"我的"进入）：列出皮肤，用积分兑换后换上。皮肤类型即在 skin_page 中的下标，0 为默认皮肤。
 */
@PresenterBinding(SkinExchangePresenter::class)
class SkinActivity : BaseActivity(R.layout.activity_skin), SkinTypesView {

    private val presenter: SkinExchangePresenter by lazyPresenter()
    private val rvSkins by bindView<RecyclerView>(R.id.rv_skins)
    /**
     * Color.parseColor throws on any entry that is not a valid color string.
     */
    private val themeColors by lazy { resources.getStringArray(R.array.skin_page_inner).map { Color.parseColor(it) } }
    private val skinAdapter = TaskRowAdapter<Int>({
        val inUse = SkinManager.getInstance().currentSkin.getColor(1) == themeColors[it]
        TaskRowAdapter.Row(resources.getStringArray(R.array.skin_page)[it], "",
            getString(if (inUse) R.string.skin_in_use else R.string.skin_exchange), !inUse)
    }) { presenter.exchangeSkin(it) }

    override fun onInitContent(savedInstanceState: Bundle?) {
        rvSkins.layoutManager = LinearLayoutManager(this)
        rvSkins.adapter = skinAdapter
        skinAdapter.setItems(themeColors.indices.toList())
    }

    override fun showSkinTypes(bean: SkinTypesBean) {
        val skin = SkinManager.getInstance().currentSkin
        // Colors 0 and 2 are kept and only color 1 changes. Rebinding the rows then moves the
        // in-use label.
        SkinManager.getInstance().changeSkin(intArrayOf(skin.getColor(0), themeColors[bean.type], skin.getColor(2)))
        window.decorView.applySkin()
        skinAdapter.notifyDataSetChanged()
    }
}
