/*
 * Fills in a video's name, info line, director and blurb from the video argument; without that
 * argument the views keep their layout defaults.
 */
package com.lanlatra.video.modules.player.fragment

import android.widget.TextView
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.bean2.VideoSummary
import com.lanlatra.video.modules_player.R
import app.view.bind.ext.bindView

/**
 * 影片简介。
 */
class VideoSummaryFragment : BaseFragment(R.layout.fragment_video_summary) {

    private val tvName: TextView by bindView(R.id.tv_name)
    private val tvInfo: TextView by bindView(R.id.tv_info)
    private val tvDirector: TextView by bindView(R.id.tv_director)
    private val tvBlurb: TextView by bindView(R.id.tv_blurb)

    override fun onRootViewCreated() {
        val summary = arguments?.getParcelable<VideoSummary>("video") ?: return
        tvName.text = summary.name
        // Null or empty parts are dropped before joining: year "A", an empty class and area "B"
        // give "A | B".
        tvInfo.text = listOf(summary.year, summary.className, summary.area)
            .filterNot { it.isNullOrEmpty() }
            .joinToString(" | ")
        tvDirector.text = "导演：${summary.director.orEmpty()}"
        tvBlurb.text = summary.blurb
    }
}
