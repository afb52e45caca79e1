/*
 * Builds a horizontal row of a square icon and a text, both centered vertically. setMedal loads
 * the icon with Glide from a URL built from the medal id and level and shows the given name.
 */
package com.lanlatra.widget_lib.level

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.medal.util.getMedalImageUrl
import com.bumptech.glide.Glide

/**
 * 勋章标签：勋章小图加勋章名。
 */
class MedalLevelViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val iconView = ImageView(context)
    private val nameView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Converts 16 dp to pixels and truncates toward zero; at density 2.0 this gives 32 px.
        val size = (16 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMedal(medalId: Int, level: Int, ruleName: String?) {
        Glide.with(this).load(getMedalImageUrl(medalId, level, "light1")).into(iconView)
        // A null ruleName leaves the text empty.
        nameView.text = ruleName
    }
}
