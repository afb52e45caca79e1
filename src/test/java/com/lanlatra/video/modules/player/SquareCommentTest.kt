/*
 * Robolectric tests for SquareCommentActivity opened on comment 101: its header, video card and
 * replies, likes on the comment and on a reply, reporting, replying, and the result it returns on
 * finish. open builds the screen and waits until CommentAdapter holds items, so each test must
 * call it first. likers reads stored liker ids, and withText finds menu items by text.
 */
package com.lanlatra.video.modules.player

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import apiserver.row
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.video.modules.player.activity.SquareCommentActivity
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.adapter.CommentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SquareCommentTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    @Before
    fun signIn() {
        apiServer.loadAppConfig()
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
    }

    /**
     * Assigned by open; a test that reads it before calling open fails with an
     * uninitialized-property error.
     */
    private lateinit var activity: SquareCommentActivity

    /** 评论 101（阿拉评《星海旅人》，小蓝点过赞，一条回复） */
    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SquareCommentActivity::class.java).putExtra("comment_id", 101)
        activity = Robolectric.buildActivity(SquareCommentActivity::class.java, intent).setup().get()
        idleUntil { adapter().getItems().isNotEmpty() }
    }

    private fun adapter() = activity.findViewById<RecyclerView>(R.id.rv_comment).adapter as CommentAdapter

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns an empty list when no array exists yet for that id; the "likes" object and its type
     * entry must be present.
     */
    private fun likers(type: String, id: Int) =
        data.getAsJsonObject("likes").getAsJsonObject(type).getAsJsonArray(id.toString())?.map { it.asInt }.orEmpty()

    /**
     * Depth-first search: this view first, then each child's subtree in order, returning the first
     * TextView with exactly that text.
     */
    private fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    @Test
    fun showsHeaderVideoCardAndRepliesAndLikesAReply() {
        open()
        assertEquals("阿拉", text(R.id.tv_nickname))
        assertEquals("结尾那段星空太震撼了，二刷还是哭了", text(R.id.tv_comment))
        assertEquals("星海旅人", text(R.id.tv_vod_name))
        assertEquals("林夕", text(R.id.tv_actor))
        assertEquals("全部回复1", text(R.id.tv_count))
        // The like box starts checked because user 1 has already liked comment 101.
        assertTrue(activity.findViewById<CheckBox>(R.id.cb_comment_like).isChecked)
        assertEquals(listOf(4), adapter().getItems().map { (it as CommentReply).getId() })

        val list = activity.findViewById<RecyclerView>(R.id.rv_comment)
        // Builds and binds a holder for position 0 through the adapter itself, so the like box has
        // its listener without waiting for layout.
        val holder = adapter().createViewHolder(list, adapter().getItemViewType(0)) as BaseViewHolder
        adapter().bindViewHolder(holder, 0)
        holder.getView<CheckBox>(R.id.cb_like).performClick()
        idleUntil { likers("reply", 4) == listOf(1) }
        assertEquals(listOf(1), likers("reply", 4))
    }

    @Test
    fun unlikeIsReturnedOnFinishAndReportReachesTheServer() {
        open()
        // Because the comment starts liked, this click unlikes it, and the wait is for user 1 to
        // leave the stored likers.
        activity.findViewById<CheckBox>(R.id.cb_comment_like).performClick()
        idleUntil { 1 !in likers("comment", 101) }
        assertFalse(1 in likers("comment", 101))

        // 别人的评论：菜单里是“举报”，再选理由 1
        activity.findViewById<View>(R.id.iv_mulit).performClick()
        // The first dialog is the "更多" menu, found by the "举报" text; the next dialog lists
        // reasons, and the view with id 1 is picked.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("举报")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(1).performClick()
        idleUntil { data.getAsJsonArray("reports").size() == 1 }
        val report = data.getAsJsonArray("reports").single().asJsonObject
        assertEquals(1, report.get("memberId").asInt)
        assertEquals(101, report.get("id").asInt)

        activity.finish()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result names comment 101 and carries false for "square_list_type" after the unlike;
        // the default passed is true, so a missing extra fails the check.
        assertEquals(101, result.resultIntent.getIntExtra("square_list_id", -1))
        assertFalse(result.resultIntent.getBooleanExtra("square_list_type", true))
    }

    @Test
    fun tappingAReplyOpensTheReplyInputThatPublishesToThatReply() {
        open()
        // row(0) is the first reply; tapping it opens the edit dialog addressed to that reply's
        // author, shown as a "回复@" hint.
        activity.findViewById<RecyclerView>(R.id.rv_comment).row(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommentEditDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.getEditText().hint.startsWith("回复@"))

        dialog.getEditText().setText("谢谢")
        dialog.getSubmitButton().performClick()
        idleUntil { !dialog.isShowing }
        val reply = data.getAsJsonArray("commentReplies").last().asJsonObject
        // The stored reply has commentId 101, userId 1 and toUserId 1.
        assertEquals(listOf(101, 1, 1), listOf("commentId", "userId", "toUserId").map { reply.get(it).asInt })
        assertEquals("谢谢", reply.get("content").asString)
        assertEquals(activity.getString(R.string.publish_comment_success), ShadowToast.getTextOfLatestToast())
    }
}
