/*
 * Loads feedback categories from the presenter into a radio group, tagging each button with its
 * type id. On submit it sends the description, the video id, the selected type id and the video
 * name. The video comes from the host activity's loaded detail. Success shows a toast and
 * navigates up, and failure only shows a toast.
 */
package com.lanlatra.video.modules.player.fragment

import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.navigation.Navigation
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.FeedbackType
import com.lanlatra.video.chatroom.VideoDetailPresenter
import com.lanlatra.video.chatroom.VideoDetailView
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R
import app.view.bind.ext.bindView

/**
 * 影片问题反馈：选择问题类型，填写描述后提交。
 */
@PresenterBinding(VideoDetailPresenter::class)
class VideoFeedbackFragment : BaseFragment(R.layout.fragment_video_feedback), VideoDetailView {

    private val presenter: VideoDetailPresenter by lazyPresenter()
    private val rgTypes: RadioGroup by bindView(R.id.rg_types)
    private val etContent: EditText by bindView(R.id.et_content)

    override fun onRootViewCreated() {
        setChildClickListener(R.id.tv_submit) { submit() }
        presenter.loadFeedbackTypes()
    }

    override fun onFeedbackTypesLoaded(types: List<FeedbackType>) {
        // Cleared first so a repeated load replaces the buttons instead of appending to them.
        rgTypes.removeAllViews()
        types.forEach { type ->
            rgTypes.addView(RadioButton(context).apply {
                text = type.name
                tag = type.id
            })
        }
    }

    private fun submit() {
        // With nothing checked the id is -1, findViewById returns null and type becomes null,
        // which shows the prompt. The tag holds the Int id stored when the buttons were built.
        val type = rgTypes.findViewById<RadioButton>(rgTypes.checkedRadioButtonId)?.tag as? Int
        if (type == null) {
            context.showToast("请选择问题类型")
            return
        }
        // Without a loaded detail, submit returns without any message.
        val detail = (hostActivity as VideoDetailActivity).videoDetail?.detail ?: return
        // The description is sent untrimmed and may be empty.
        presenter.submitFeedback(etContent.text.toString(), detail.vodId, type, detail.vodName.orEmpty())
    }

    override fun onFeedbackSent(success: Boolean) {
        if (success) {
            context.showToast("反馈成功")
            Navigation.findNavController(requireRootView()).navigateUp()
        } else {
            context.showToast("反馈失败")
        }
    }
}
