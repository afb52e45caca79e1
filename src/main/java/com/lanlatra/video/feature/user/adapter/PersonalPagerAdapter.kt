/*
 * Pager adapter that creates one fragment per tab from the subtitle list, choosing the fragment
 * class by each entry's type and passing the profile's userId to every page. Tab titles come
 * straight from the entries.
 */
package com.lanlatra.video.feature.user.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lanlatra.video.modules.user.bean.PersonalPageSubTitleBean
import com.lanlatra.video.personal.page2.PersonalCollectFragment
import com.lanlatra.video.personal.page2.PersonalFilmFragment
import com.lanlatra.video.personal.page2.PersonalInteractionFragment
import com.lanlatra.video.personal.page2.PersonalLikeFragment

/**
 * 个人主页的标签页：按标签类型建页，0 动态，1 追剧，2 收藏，3 片单。
 */
class PersonalPagerAdapter(
    fragmentManager: FragmentManager,
    private val subTitles: List<PersonalPageSubTitleBean>,
    private val userId: Int
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getCount(): Int = subTitles.size

    /**
     * Any type other than 0, 1 or 2 gets the film list fragment, e.g. type 3 or an unexpected 7.
     */
    override fun getItem(position: Int): Fragment = when (subTitles[position].type) {
        0 -> PersonalInteractionFragment.newInstance(userId)
        1 -> PersonalLikeFragment.newInstance(userId)
        2 -> PersonalCollectFragment.newInstance(userId)
        else -> PersonalFilmFragment.newInstance(userId)
    }

    override fun getPageTitle(position: Int): CharSequence = subTitles[position].title

    // 标签重建后旧页一律重建
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    /**
     * Because getItemPosition returns POSITION_NONE, every page is rebuilt here; subTitles is the
     * list given to the constructor, so refresh shows only changes made to that same list.
     */
    fun refresh() = notifyDataSetChanged()
}
