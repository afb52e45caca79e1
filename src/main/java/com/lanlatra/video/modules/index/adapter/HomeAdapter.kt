/*
 * Feeds the main screen's ViewPager2 with four fixed tab pages and lets the activity reach the
 * live page objects. getFragment prefers the fragment the FragmentManager holds under ViewPager2's
 * tag. It falls back to the instance built in the list, and that fallback covers the time before
 * restored pages exist.
 */
package com.lanlatra.video.modules.index.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.message.HomeFragment
import com.lanlatra.video.modules.index.message.MeFragment
import com.lanlatra.video.modules.index.message.MessageFragment
import com.lanlatra.video.modules.index.message.SquareFragment

/**
 * 首页的四个标签页：首页、广场、消息、我的。页面在创建时就建好，便于随时取用。
 */
class HomeAdapter(private val activity: MainActivity, private var adVisible: Boolean) : FragmentStateAdapter(activity) {
    /**
     * Built once with the adapter, and createFragment hands out these same instances, so each
     * position always maps to one object.
     */
    private val fragments: List<Fragment> = listOf(HomeFragment(), SquareFragment(), MessageFragment(), MeFragment())

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /** 重建后 FragmentManager 里是恢复的页面（标签 "f" + item id），先取它们 */
    fun getFragment(position: Int): Fragment? =
        activity.supportFragmentManager.findFragmentByTag("f$position") ?: fragments.getOrNull(position)

    /**
     * The cast depends on position 0 holding HomeFragment, and getMessageFragment depends on
     * position 2 holding MessageFragment. Reordering the list breaks both.
     */
    fun getHomeFragment(): HomeFragment = getFragment(0) as HomeFragment

    fun getMessageFragment(): MessageFragment = getFragment(2) as MessageFragment

    /** 广告开关变化时重新绑定各页 */
    fun setAdVisible(visible: Boolean) {
        // Rebinding only on a real change avoids redrawing every page when the flag is set to the
        // value it already has.
        if (adVisible != visible) {
            adVisible = visible
            notifyDataSetChanged()
        }
    }
}
