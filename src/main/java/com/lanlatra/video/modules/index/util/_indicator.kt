/*
 * Sets up a MagicIndicator tab strip and the skin appliers that color its underline.
 * initRankingIndicator builds a CommonNavigator whose adapter creates a rounded line indicator and
 * text title views, and in adjust mode it weights titles by their measured text width. Whether
 * ranking colors apply is decided from isRanking and the current skin each time the adapter
 * creates views. For that reason, ranking strips bind an IndicatorRefresher that calls
 * notifyDataSetChanged on skin events. The bound appliers then keep the line's colors in step with
 * the skin.
 */
package com.lanlatra.video.modules.index.util

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import cn.fxlcy.skin2.SkinApplier
import cn.fxlcy.skin2.SkinInfo
import cn.fxlcy.skin2.SkinManager
import cn.fxlcy.skin2.bind
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.basic.util.isNightMode
import com.lanlatra.basic.util.spToPx
import com.lanlatra.basic.widget.IndicatorTitleView
import com.lanlatra.video.widget.LineIndicator
import androidx.core.graphics.ColorUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

fun MagicIndicator.initRankingIndicator(
    count: Int,
    titleGetter: (index: Int) -> String,
    selectedListener: (index: Int) -> Unit,
    adjustMode: Boolean = false,
    customizer: ((IPagerTitleView) -> IPagerTitleView?)? = null,
    isRanking: Boolean = false
) {
    CommonNavigator(context).apply {
        setAdjustMode(adjustMode)
        adapter = object : CommonNavigatorAdapter() {

            // Created lazily for the first weighted title, with the same 18sp size as the titles,
            // so the measured widths match the drawn text.
            private var cachedPaint: Paint? = null

            // A value of -1 means unset; the first title measured fixes it, and nothing changes it
            // afterwards.
            private var smoothedWidth = -1f

            override fun getCount(): Int = count

            override fun getIndicator(context: Context): IPagerIndicator {
                return LineIndicator(context).apply {
                    // MODE_EXACTLY draws the line at lineWidth, which is 10dp here, instead of at
                    // the title's width.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = context.dpToPxF(3f)
                    lineWidth = context.dpToPxF(10f)
                    roundRadius = context.dpToPxF(1.5f)
                    // Ranking strips on a dark skin get rankingIndicatorSkin and all others get
                    // the gradient applier; applyNow colors the line at once, and autoUpdate
                    // reapplies the colors on later skin events.
                    if (isRanking && !SkinManager.getInstance().currentSkin.isLightSkin()) {
                        bind(applyOn = mutableListOf(rankingIndicatorSkin), applyNow = true, autoUpdate = true)
                    } else {
                        bind(applyOn = mutableListOf(defaultIndicatorSkin), applyNow = true, autoUpdate = true)
                    }
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                var titleView: IPagerTitleView = IndicatorTitleView(context).apply {
                    normalTextSize = context.spToPx(18f)
                    selectedTextSize = context.spToPx(18f)
                    // Ranking strips on a dark skin use the same color for selected and unselected
                    // titles, so only boldness and the underline mark the selection.
                    if (isRanking && !SkinManager.getInstance().currentSkin.isLightSkin()) {
                        selectedColor =
                            context.getColorCompat(com.lanlatra.video.modules_index.R.color.colorWhite)
                        normalColor =
                            context.getColorCompat(com.lanlatra.video.modules_index.R.color.colorWhite)
                    } else {
                        selectedColor =
                            context.getColorCompat(com.lanlatra.video.modules_index.R.color.colorDefaultText)
                        normalColor =
                            context.getColorCompat(com.lanlatra.video.modules_index.R.color.colorIndicatorGray)
                    }
                    selectedBold = true
                    text = titleGetter(index)
                    setOnClickListener { selectedListener(index) }
                }
                // The customizer may replace the title view; if it returns null, the default view
                // is kept.
                if (customizer != null) {
                    customizer(titleView)?.let {
                        titleView = it
                    }
                }
                return titleView
            }

            // Later titles are weighted halfway between their own width and the first title's width.
            override fun getTitleWeight(context: Context, index: Int): Float {
                // For example, if the first title measures 40px it sets smoothedWidth, and a later
                // 80px title gets 80 - (80 - 40) * 0.5 = 60. Weights are computed only in adjust
                // mode; otherwise the base adapter's weight is used.
                return if (adjustMode) {
                    run {
                        var textPaint = cachedPaint
                        if (textPaint == null) {
                            textPaint = TextPaint().also {
                                it.textSize = this@initRankingIndicator.spToPx(18f)
                            }
                            cachedPaint = textPaint
                        }
                        titleGetter.invoke(index).let {
                            if (smoothedWidth == -1f) {
                                smoothedWidth = textPaint.measureText(it)
                                smoothedWidth
                            } else {
                                val currentWidth = textPaint.measureText(it)
                                currentWidth - (currentWidth - smoothedWidth) * 0.5f
                            }
                        }
                    }
                } else {
                    super.getTitleWeight(context, index)
                }
            }
        }
        // Title colors and the indicator's applier are chosen when views are created, so ranking
        // strips rebuild them on every skin event through this refresher.
        if (isRanking) {
            bind(
                applyOn = mutableListOf(
                    IndicatorRefresher()
                )
            )
        }
        this@initRankingIndicator.navigator = this
    }
}

private val defaultIndicatorSkin =
    SkinApplier<LineIndicator> { _, indicator, skin ->
        applyGradientColors(skin, indicator)
    }

private val rankingIndicatorSkin =
    SkinApplier<LineIndicator> { _, indicator, skin ->
        applyRankingColors(skin, indicator)
    }

/**
 * The start color is skin color 1. On a light skin the end is a fixed color; otherwise it is the
 * same color at alpha 150 of 255, so the line fades toward its end.
 */
private fun applyGradientColors(skin: SkinInfo, indicator: LineIndicator) {
    indicator.startColor = skin.getColor(1)
    if (skin.isLightSkin()) {
        indicator.endColor = -0xa4580d
    } else {
        indicator.endColor =
            ColorUtils.setAlphaComponent(skin.getColor(1), 150)
    }
}

/**
 * The choice here follows the context's night mode, not the skin. Outside night mode both ends get
 * the same fixed color, which gives a solid line; in night mode the line runs from skin color 1 to
 * a fixed color.
 */
private fun applyRankingColors(skin: SkinInfo, indicator: LineIndicator) {
    if (!indicator.context.isNightMode) {
        indicator.startColor = -0x1
        indicator.endColor = -0x1
    } else {
        indicator.startColor = skin.getColor(1)
        indicator.endColor = -0xa4580d
    }
}
