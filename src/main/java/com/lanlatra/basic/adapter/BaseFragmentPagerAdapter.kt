/*
 * Forwards getItem and getCount to the subclass's createFragment and getPageCount, and adds
 * refresh, which forces every existing page to be rebuilt.
 */
package com.lanlatra.basic.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * ViewPager 的 Fragment 适配器：页数与每页的 Fragment 由子类给出；当前页收到 setUserVisibleHint(true)（BaseFragment 据此懒加载）。
 */
abstract class BaseFragmentPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    abstract fun createFragment(position: Int): Fragment

    abstract fun getPageCount(): Int

    override fun getItem(position: Int): Fragment = createFragment(position)

    override fun getCount(): Int = getPageCount()

    private var refreshing = false

    /** 丢弃已建的页面，按当前数据重新创建 */
    fun refresh() {
        refreshing = true
        // The ViewPager asks getItemPosition during this call, so POSITION_NONE makes it drop
        // every page; outside refresh the default answer keeps pages.
        notifyDataSetChanged()
        refreshing = false
    }

    override fun getItemPosition(`object`: Any): Int =
        if (refreshing) POSITION_NONE else super.getItemPosition(`object`)
}
