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
class HomeAdapter(activity: MainActivity, private var adVisible: Boolean) : FragmentStateAdapter(activity) {
    private val homeFragment = HomeFragment()
    private val messageFragment = MessageFragment()
    private val fragments: List<Fragment> = listOf(homeFragment, SquareFragment(), messageFragment, MeFragment())

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)

    fun getHomeFragment(): HomeFragment = homeFragment

    fun getMessageFragment(): MessageFragment = messageFragment

    /** 广告开关变化时重新绑定各页 */
    fun setAdVisible(visible: Boolean) {
        if (adVisible != visible) {
            adVisible = visible
            notifyDataSetChanged()
        }
    }
}
