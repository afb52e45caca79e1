/*
 * A bottom dialog that shows one chat member's profile. The init block inflates the layout, wires
 * the cancel and page buttons, and asks the presenter to load the given user id. The presenter
 * answers through the CommentView callbacks: onMemberInfoLoaded fills the views, and onError
 * closes the dialog. The dialog is its own LifecycleOwner, and the registry is destroyed in
 * dismiss, which every exit path goes through (error, cancel and page buttons).
 */
package com.lanlatra.video.modules.room.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules_player.R

@PresenterBinding(CommentContract::class)
class ChatMemberDialog(context: Context, userId: Int, private val clickListener: () ->
Unit) : BaseDialog(context), View.OnClickListener, CommentView ,LifecycleOwner{
    /**
     * Returned by getLifecycle and destroyed in dismiss, so its lifetime matches the dialog being
     * on screen.
     */
    private val mLifecycleRegistry = ViewLifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }
    /**
     * Kotlin Lazy creates the value on first access, which here is the loadUser call at the end of
     * init.
     */
    private val presenterLazy: Lazy<CommentPresenter> = lazyPresenter()
    protected val presenter: CommentPresenter
        get() = presenterLazy.value
    private val nicknameView: TextView
    private val personalInfoView: TextView
    private val signView: TextView
    private val avatarView: ImageView
    private val genderView: ImageView
    init {
        setContentView(R.layout.dialog_bottom_video_chat_member)
        setOnClickListener(R.id.tv_cancel, this)
        setOnClickListener(R.id.tv_page, this)
        nicknameView = findViewById(R.id.tv_nickname)
        personalInfoView = findViewById(R.id.tv_personal_info)
        signView = findViewById(R.id.tv_sign)
        avatarView = findViewById(R.id.iv_avatar)
        genderView = findViewById(R.id.iv_gender)
        // The load starts last, after every view field is bound, because onMemberInfoLoaded writes
        // to those fields.
        presenter.loadUser(userId)
    }

    override fun onError(throwable: Throwable?, tag: Any?) {
        dismiss()
    }

    override fun dismiss() {
        // The lifecycle is destroyed before the window is closed, so observers see the end while
        // the dialog still exists.
        mLifecycleRegistry.destroy()
        super.dismiss()
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_page -> {
                // The caller's action runs first and the dialog closes afterwards, so the listener
                // still sees it showing.
                clickListener()
              dismiss()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMemberInfoLoaded(info: CommentMemberInfo) {
        nicknameView.text = info.nickname
        avatarView.loadImage(info.avatar) {
            circleCrop()
            placeholder(context.placeholderDrawable())
        }
        genderView.apply {
            // Gender 1 shows the boy icon and 2 the girl icon; any other value, including unset,
            // hides the icon entirely.
            when (info.gender) {
                1 -> {
                    setImageResource(R.drawable.ic_personal_page_boy)
                }
                2 -> {
                    setImageResource(R.drawable.ic_personal_page_girl)
                }
                else -> {
                    visibility = android.view.View.GONE
                }
            }
        }
        // A null or empty signature hides the line instead of leaving a blank row.
        if (info.personalSign.isNullOrEmpty()) {
            signView.visibility = android.view.View.GONE
        } else {
            signView.visibility = android.view.View.VISIBLE
            signView.text = info.personalSign
        }
        // For example, constellation "Leo", age 25 and location "Paris" give "Leo · 25 · Paris".
        // With no constellation the age is dropped as well, giving just "Paris". With neither
        // value the string stays empty and the row is hidden.
        val constellation = info.constellation
        val age = info.age
        val location = info.location
        // 星座与年龄一起显示,所在地另外追加
        var personalInfo = if (constellation.isNullOrEmpty()) {
            ""
        } else {
            "$constellation · $age"
        }
        // The separator is only added when constellation text already precedes the location.
        if (!location.isNullOrEmpty()) {
            personalInfo += if (personalInfo.isEmpty()) location else " · $location"
        }
        if (personalInfo.isEmpty()) {
            personalInfoView.visibility = android.view.View.GONE
        } else {
            personalInfoView.text = personalInfo
        }
    }
}
