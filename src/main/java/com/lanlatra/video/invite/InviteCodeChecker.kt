/*
 * Runs as activity lifecycle callbacks. Each resume reads the clipboard, and text containing the
 * app name goes to checkRoomCode; a successful answer becomes a dialog on whichever activity is
 * current when it arrives. The ActivityChecker service picks the dialog: when it passes, the
 * dialog offers to dissolve the current room and switch, and otherwise an accept or reject prompt
 * opens the room on top. dialogRef is shared state that keeps one invitation dialog at a time,
 * cleared by button presses or by destroying the owning activity.
 */
package com.lanlatra.video.invite

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.app.App
import com.lanlatra.basic.app.BaseActivityCallbacks
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.api.InvitationApi
import com.lanlatra.video.modules.common.bean.InvitationBean
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.core.data.net.RetrofitFactory
import app.video.activity.check.ActivityChecker
import java.lang.ref.WeakReference

/**
 * 邀请码/分享口令检测
 *
 * Activity 恢复后读取剪贴板文本，文本包含应用名时
 * 请求服务端校验并展示确认弹窗。
 * 校验成功后清空剪贴板，点击弹窗的加入或拒绝时也会清空。
 */
class InviteCodeChecker : BaseActivityCallbacks() {

    // 弹窗引用，防止重复弹出
    private var dialogRef: WeakReference<Dialog>? = null
    // 进入私密房间时所在的 Activity
    private var activityRef: WeakReference<Activity>? = null

    /** 懒加载的接口实例 */
    private val apiLazy = lazy {
        RetrofitFactory.getRetrofit(URLConfig.URL_API).create(InvitationApi::class.java)
    }

    /** 清空系统剪贴板内容 */
    private fun clearClipboard() {
        val clipboard = App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A plain-text clip with null label and null text replaces the old one, so the same invite
        // text is not found and sent again on the next resume.
        val data = ClipData.newPlainText(null, null)
        clipboard.setPrimaryClip(data)
    }

    /** 读取系统剪贴板中的第一条文本 */
    private fun readClipboardText(): CharSequence? {
        val context = App.getInstance()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val data = clipboard.primaryClip
        // No clip, or a clip with zero items, yields null, which the null check in
        // onActivityResumed drops; only item 0 is examined even when the clip holds several.
        if (data == null || data.itemCount <= 0) return null
        return data.getItemAt(0).coerceToText(context)
    }

    /**
     * API 29 及以上在窗口获得焦点后再读剪贴板，
     * 未聚焦时每 100ms 重试一次。
     */
    private fun readClipboardWhenFocused(activity: Activity, callback: (CharSequence?) -> Unit) {
        // From Android 10 the platform lets only the focused app read the clipboard, so the read
        // waits for focus there; older versions read at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (activity.hasWindowFocus()) {
                callback.invoke(readClipboardText())
            } else {
                postReadClipboard(activity, callback)
            }
        } else {
            callback.invoke(readClipboardText())
        }
    }

    /** 轮询等待窗口获得焦点，每 100ms 检查一次 */
    private fun postReadClipboard(activity: Activity, callback: (CharSequence?) -> Unit) {
        activity.window.decorView.postDelayed({
            if (activity.hasWindowFocus()) {
                callback.invoke(readClipboardText())
            } else if (!activity.isFinishing && !activity.isDestroyed) {
                postReadClipboard(activity, callback)
            }
        }, 100L)
    }

    private fun getApi(): InvitationApi = apiLazy.value

    /** 请求服务端检查邀请码是否有效 */
    private fun fetchInvitation(data: String) {
        // Results move to the main thread because the success path builds dialogs. The clipboard
        // is cleared even when showInviteDialog returns without a dialog, while a failed check
        // does nothing, so the text is checked again on the next resume.
        getApi().checkRoomCode(data).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(onResponseSuccess = { result ->
            showInviteDialog(result.data)
            clearClipboard()
        }, onResponseError = { }))
    }

    /** 根据服务端返回的邀请信息展示确认弹窗 */
    private fun showInviteDialog(invitation: InvitationBean) {
        // The current activity is looked up when the response arrives, not the one that resumed,
        // since the user may have moved on; a missing or dying activity drops the invitation.
        val currentActivity = App.getCurrentActivity()
        if (currentActivity == null || currentActivity.isDestroyed || currentActivity.isFinishing) return
        val activityChecker = ServiceLocator.getService(ActivityChecker::class.java)
        // Comparing with true sends the null result of a missing ActivityChecker service to the
        // accept or reject dialog.
        if (activityChecker?.check(currentActivity) == true) {
            showJoinDialog(invitation, currentActivity)
        } else {
            showRejectDialog(invitation, currentActivity)
        }
    }

    /** 展示是否解散当前房间的弹窗（"否"或"是"） */
    private fun showJoinDialog(invitation: InvitationBean, activity: Activity) {
        val toast = invitation.getToast()
        val nickName = invitation.getHostNickName()
        val canJoin = invitation.getCanJoin()
        // Only canJoin 1 builds a dialog; any other value shows the server toast when it is
        // non-empty and otherwise does nothing.
        if (canJoin == 1) {
            val dialog = CommonDialog(activity)
            dialog.setOwnerActivity(activity)
            dialog.setContent(null)
            dialog.setTitle("${nickName}邀请你一起看剧是否解散当前房间")
            dialog.setNegativeText("否")
            dialog.setPositiveText("是")
            // With cancel disabled, back presses and outside taps cannot close it, so only the two
            // buttons or the activity's destruction end it and clear dialogRef.
            dialog.setCancelable(false)
            dialog.setOnNegativeClickListener {
                dialogRef = null
                clearClipboard()
                dialog.dismiss()
            }
            dialog.setOnPositiveClickListener {
                if (User.isLogin()) {
                    dialogRef = null
                    clearClipboard()
                    // 解散当前房间，它的 IM 连接留给受邀的房间
                    (activity as? PlayerRoomDetailActivity)?.dissolveForInvite()
                    val postcard = ARouter.getInstance().build("/player/room_detail")
                    postcard.withString("player_video_room_id", invitation.getRoomId())
                    postcard.navigation(activity)
                    dialog.dismiss()
                    activity.finish()
                } else {
                    // Without a login, the dialog stays up and dialogRef and the clipboard are
                    // left as they are, so the invitation is still on screen after the login flow.
                    activity.startLogin()
                }
            }
            // A non-null dialogRef means a dialog is already up, so this one is dropped. The
            // button handlers reset it, and so does the destroy of the dialog's activity.
            if (dialogRef == null && !dialog.isShowing) {
                dialogRef = WeakReference(dialog)
                dialog.show()
            }
        } else if (toast.isNotEmpty()) {
            App.getInstance().showToast(toast)
        }
    }

    /** 展示邀请弹窗（"拒绝"或"接受"） */
    private fun showRejectDialog(invitation: InvitationBean, activity: Activity) {
        val toast = invitation.getToast()
        val canJoin = invitation.getCanJoin()
        if (canJoin == 1) {
            val dialog = CommonDialog(activity)
            dialog.setOwnerActivity(activity)
            dialog.setContent(null)
            // Here the server toast itself is the title, unlike the join dialog, which builds its
            // title from the host nickname.
            dialog.setTitle(toast)
            dialog.setNegativeText("拒绝")
            dialog.setPositiveText("接受")
            dialog.setCancelable(false)
            dialog.setOnNegativeClickListener {
                dialogRef = null
                clearClipboard()
                dialog.dismiss()
            }
            dialog.setOnPositiveClickListener {
                if (User.isLogin()) {
                    dialogRef = null
                    clearClipboard()
                    val postcard = ARouter.getInstance().build("/player/room_detail")
                    postcard.withString("player_video_room_id", invitation.getRoomId())
                    postcard.withInt("player_video_private_room_jump_check", 1)
                    postcard.navigation(activity)
                    activityRef = WeakReference(activity)
                    // Unlike the join dialog, this activity is not finished, so it stays under the
                    // opened room, which receives player_video_private_room_jump_check set to 1.
                    dialog.dismiss()
                } else {
                    activity.startLogin()
                }
            }
            if (dialogRef == null && !dialog.isShowing) {
                dialogRef = WeakReference(dialog)
                dialog.show()
            }
        } else if (toast.isNotEmpty()) {
            App.getInstance().showToast(toast)
        }
    }

    /** 弹窗所在的 Activity 销毁时不会再点按钮，释放引用以便之后的邀请弹窗 */
    override fun onActivityDestroyed(activity: Activity) {
        // Compares by identity with the owner set through setOwnerActivity, so destroying an
        // unrelated activity leaves the guard in place.
        if (dialogRef?.get()?.ownerActivity === activity) dialogRef = null
    }

    /** Activity 恢复时读取剪贴板，包含应用名时才发起校验 */
    override fun onActivityResumed(activity: Activity) {
        readClipboardWhenFocused(activity) { data ->
            val appName = AppInfoUtil.getAppName(activity)
            // Example: text containing the app name anywhere passes and is sent whole, not just a
            // code; empty text, or text without the name, sends no request.
            if (data != null && data.isNotEmpty() && data.contains(appName)) {
                fetchInvitation(data.toString())
            }
        }
    }
}
