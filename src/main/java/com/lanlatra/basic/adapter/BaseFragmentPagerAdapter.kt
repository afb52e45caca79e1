package com.lanlatra.basic.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * ViewPager 的 Fragment 适配器：页数与每页的 Fragment 由子类给出。
 */
abstract class BaseFragmentPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    abstract fun createFragment(position: Int): Fragment

    abstract fun getPageCount(): Int

    override fun getItem(position: Int): Fragment = createFragment(position)

    override fun getCount(): Int = getPageCount()
}
