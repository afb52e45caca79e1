/*
 * Java-callable helpers that set a ViewPager's adapter and hide a view with GONE.
 */
package com.lanlatra.basic.util

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

object ViewPagerUtil {
    @JvmStatic
    fun setPagerAdapter(viewPager: ViewPager, adapter: PagerAdapter) {
        viewPager.adapter = adapter
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
