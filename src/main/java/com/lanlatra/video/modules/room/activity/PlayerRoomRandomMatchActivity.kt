/*
 * Runs a random room match. A tap on the match text starts a spinning animation, disables the
 * text, calls randomJoinRoom and records the start time. The presenter replies through
 * onRoomIdLoaded, which invites into that room, and then through onInviteResult, onInviteError or
 * onLoadError. Each reply is held back by runAfterMinDelay. Success opens the room detail screen
 * and finishes this one. Failures reset the screen through hideLoading and show either the server
 * message or a dialog that offers to create a room.
 */
package com.lanlatra.video.modules.room.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.annotation.TranslucentStatusBar
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.setPaddingTop
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.chatroom.RoomService
import com.lanlatra.video.chatroom.VideoChatRoomPresenter
import com.lanlatra.video.chatroom.VideoChatRoomView
import com.lanlatra.video.modules_player.R

@TranslucentStatusBar
@Route(path = "/player/room_random_match")
@PresenterBinding(VideoChatRoomPresenter::class)
class PlayerRoomRandomMatchActivity : BaseActivity(R.layout.activity_player_room_random_match),
    View.OnClickListener, VideoChatRoomView {
    private val maskImage1 by bindView<ImageView>(R.id.iv_mask1)
    private val maskImage by bindView<ImageView>(R.id.iv_mask2)
    private val maskImage3 by bindView<ImageView>(R.id.iv_mask3)
    private val headImage by bindView<ImageView>(R.id.iv_head_img)
    private val matchText by bindView<TextView>(R.id.tv_match)

    /**
     * Stays null until detachPresenter builds it. Only maskImage is rotated.
     */
    private var animator: Animator? = null

    private val presenter by lazyPresenter<RoomService>()

    /**
     * True from the tap until hideLoading runs. It decides whether onResume restarts the animation
     * that onPause cancelled.
     */
    private var matching = false

    /**
     * Set from elapsedRealtime at the tap and reset to -1 by hideLoading. After the reset,
     * runAfterMinDelay computes 2000 - (now + 1), which is negative for any uptime over two
     * seconds, so it runs at once.
     */
    private var matchStartTime: Long = 0

    override fun onPause() {
        super.onPause()
        animator?.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (matching) {
            animator?.start()
        }
    }

    override fun onInviteResult(success: Boolean, bean: InviteVideoChatRoomBean?) {
        if (success) {
            // Navigation and the reset both wait for the delay. The invite bean goes to the detail
            // screen under the key "player_video_invite_room". An unsuccessful result takes the
            // load-error path, which ends in the no-match dialog.
            runAfterMinDelay {
                val postcard = ARouter.getInstance().build("/player/room_detail")
                postcard.withParcelable("player_video_invite_room", bean)
                postcard.navigation(context)
                // The matching state is reset before this screen finishes.
                hideLoading(null)
                finish()
            }
        } else {
            onLoadError(null, null)
        }
    }

    /**
     * The matched room is gone (1001) or refuses the join (1002): matching ends with the server's
     * message.
     */
    override fun onInviteError(code: Int, errorMsg: String) {
        runAfterMinDelay {
            hideLoading(null)
            context.showToast(errorMsg)
        }
    }

    override fun onRoomIdLoaded(roomId: String) {
        // This is the second step of a match: the room id from randomJoinRoom goes into
        // inviteToRoom with null for both other arguments. The outcome arrives in onInviteResult
        // or onInviteError.
        presenter.inviteToRoom(roomId, null, null)
    }

    /**
     * The matching state is reset first. The dialog cannot be cancelled, so the user has to pick a
     * button. The negative button only dismisses it and leaves the user here. The positive button
     * opens the room video list and finishes this screen.
     */
    private fun showNoMatchDialog() {
        hideLoading(null)
        val dialog = CommonDialog(context).apply {
            setContent(null)
            setTitle("\u5f53\u524d\u65e0\u53ef\u5339\u914d\u7684\u5c0f\u4f19\u4f34\uff0c\u5feb\u53bb\u521b\u5efa\u653e \u6620\u5385\u5427")
            setCancelable(false)
            setOnNegativeClickListener {
                dismiss()
            }
            setPositiveText("\u521b\u5efa")
            setOnPositiveClickListener {
                dismiss()
                ARouter.getInstance().build("/player/room_video_list")
                    .navigation(context)
                finish()
            }
        }
        dialog.show()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_match -> {
                matching = true
                animator?.start()
                matchText.text = "\u6b63\u5728\u5339\u914d\u2026"
                // Disabling the text prevents a second tap from starting another request while one
                // is in progress.
                matchText.isEnabled = false
                presenter.randomJoinRoom()
                matchStartTime = SystemClock.elapsedRealtime()
            }
        }
    }

    override fun detachPresenter() {
        bindBackPressView(R.id.ib_back)
        val flToolBar = findViewById<View>(R.id.fl_toolbar)
        // The status bar is translucent, so the toolbar gets extra top padding equal to the status
        // bar height to keep it below the bar.
        flToolBar.setPaddingTop(flToolBar.paddingTop + StatusBarUtil.getStatusBarHeight(context))
        matchText.setOnClickListener(this)
        headImage.loadImage(User.getInstance().avatar) {
            circleCrop().placeholder(R.drawable.ic_default_head_img)
        }
        // The value goes linearly from 0 to 360 over 1000 ms and repeats forever, which gives one
        // full turn per second.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            duration = 1000
            addUpdateListener {
                maskImage.rotation = it.animatedValue as Float
            }
        }
    }

    // Keeps the matching state visible for at least two seconds before running the result
    private fun runAfterMinDelay(runnable: Runnable) {
        // Example: a reply 500 ms after the tap gives a gap of 1500, so it is posted with that
        // delay. A reply at 2500 ms gives -500, so it runs immediately.
        val gap = 2000 - (SystemClock.elapsedRealtime() - matchStartTime)
        if (gap > 0) {
            postDelayed(runnable, gap)
        } else {
            runnable.run()
        }
    }

    override fun onLoadError(throwable: Throwable?, what: Any?) {
        // Every load error, including a failed invite, ends in the no-match dialog after the
        // delay.
        runAfterMinDelay {
            showNoMatchDialog()
        }
    }

    override fun hideLoading(what: Any?) {
        // Resets the start time, stops the animation, clears the matching flag and re-enables the
        // text with its original label.
        matchStartTime = -1L
        animator?.cancel()
        matching = false
        matchText.isEnabled = true
        matchText.text = "\u5f00\u59cb\u5339\u914d"
    }

}
