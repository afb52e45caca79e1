/*
 * Opens VideoDetailActivity for video "1" on tab index 1, the comments tab, against the fake
 * server and works its CommentAdapter directly. Comment, CommentReply and CommentReplyMore items
 * are mixed in one list. Each test starts signed out with the app config loaded, and calls signIn
 * only where an action needs user 1. clickRow binds a row into a fresh holder and clicks the row
 * or one of its child views, and likers reads the server's "likes" data to confirm that like
 * toggles happened. Every controller opened is kept in controllers and torn down after the test.
 */
package com.lanlatra.video.modules.player

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import com.google.android.material.tabs.TabLayout
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules.user.activity.LoginActivity
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.adapter.CommentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommentTabTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    @Before
    fun signOut() {
        // Clearing the stored user makes signed-out the starting state for every test.
        GlobalData.getInstance().clear(User::class.java)
        apiServer.loadAppConfig()
    }

    private fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    private lateinit var activity: VideoDetailActivity

    /** 详情页打开在评论标签上，等第一页评论 */
    private val controllers = ArrayList<ActivityController<VideoDetailActivity>>()

    /** 关闭打开过的页面，迟到的回调不会落到下一个测试 */
    @After
    fun destroy() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * video_id is passed as the string "1". open() returns only after the first page holds the
     * three expected comments.
     */
    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java)
            .putExtra("video_id", "1").putExtra("video_detail_tab_index", 1)
        // The controller is recorded so destroy() can shut the activity down after the test.
        activity = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        idleUntil { commentIds().size == 3 }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.rv_comment)

    private fun adapter() = list().adapter as CommentAdapter

    /**
     * Picks out only Comment rows, skipping replies and "more replies" rows.
     */
    private fun commentIds() = adapter().getItems().filterIsInstance<Comment>().map { it.getId() }

    private fun replyIds() = adapter().getItems().filterIsInstance<CommentReply>().map { it.getId() }

    /** 绑定第 position 行，点其中的 id（0 为整行） */
    private fun clickRow(position: Int, id: Int = 0) {
        val adapter = adapter()
        // A fresh holder is created and bound outside layout, so clicks reach whatever listeners
        // the bind sets.
        val holder = adapter.createViewHolder(list(), adapter.getItemViewType(position)) as BaseViewHolder
        adapter.bindViewHolder(holder, position)
        (if (id == 0) holder.itemView else holder.itemView.findViewById<View>(id)).performClick()
    }

    /**
     * Returns -1 when nothing matches, and clickRow then fails on that position.
     */
    private fun rowOf(predicate: (Any) -> Boolean) = adapter().getItems().indexOfFirst(predicate)

    private fun likers(type: String, id: Int) =
        data.getAsJsonObject("likes").getAsJsonObject(type).getAsJsonArray(id.toString())?.map { it.asInt }.orEmpty()

    @Test
    fun commentsLoadInHotAndNewOrder() {
        open()
        // The hot order puts 103 first, with replies 1 and 2 listed among the rows.
        assertEquals(listOf(103, 104, 105), commentIds())
        assertEquals(listOf(1, 2), replyIds())
        val tabs = activity.findViewById<TabLayout>(R.id.tl_detail_tab)
        // The tab label carries the comment count, "评论 3".
        assertEquals("评论 3", tabs.getTabAt(1)!!.text.toString())
        assertEquals(1, tabs.selectedTabPosition)

        // The second child of the order bar switches to the new order, which puts 104 first.
        activity.findViewById<LinearLayout>(R.id.ll_order_container).getChildAt(1).performClick()
        idleUntil { commentIds() == listOf(104, 103, 105) }
        assertEquals(listOf(104, 103, 105), commentIds())
    }

    @Test
    fun likeAndUnlikeCommentAndReply() {
        signIn()
        open()
        // Clicking like adds user 1 to the likers and clicking again removes them. The row is
        // looked up again before each click in case the list has changed.
        clickRow(rowOf { it is Comment && it.getId() == 105 }, R.id.cb_like)
        idleUntil { likers("comment", 105) == listOf(1) }
        assertEquals(listOf(1), likers("comment", 105))
        clickRow(rowOf { it is Comment && it.getId() == 105 }, R.id.cb_like)
        idleUntil { likers("comment", 105).isEmpty() }
        assertEquals(emptyList<Int>(), likers("comment", 105))

        clickRow(rowOf { it is CommentReply && it.getId() == 2 }, R.id.cb_like)
        idleUntil { likers("reply", 2) == listOf(1) }
        assertEquals(listOf(1), likers("reply", 2))
        clickRow(rowOf { it is CommentReply && it.getId() == 2 }, R.id.cb_like)
        idleUntil { likers("reply", 2).isEmpty() }
        assertEquals(emptyList<Int>(), likers("reply", 2))
    }

    @Test
    fun deleteOwnCommentAndExpandMoreReplies() {
        signIn()
        open()
        // Clicking the "more replies" row loads reply 3 below replies 1 and 2.
        clickRow(rowOf { it is CommentReplyMore })
        idleUntil { 3 in replyIds() }
        assertEquals(listOf(1, 2, 3), replyIds())

        // tv_delete on comment 104, as its author, removes it from the list and from the server's
        // "comments".
        clickRow(rowOf { it is Comment && it.getId() == 104 }, R.id.tv_delete)
        idleUntil { commentIds() == listOf(103, 105) }
        assertEquals(listOf(103, 105), commentIds())
        assertTrue(data.getAsJsonArray("comments").none { it.asJsonObject.get("id").asInt == 104 })
    }

    @Test
    fun writingSignedOutOpensLoginAndSignedInPublishesAReview() {
        open()
        activity.findViewById<TextView>(R.id.tv_comment_edit).performClick()
        // Signed out, the edit field starts LoginActivity instead of opening a dialog.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        signIn()
        activity.findViewById<TextView>(R.id.tv_comment_edit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommentPublishDialog
        // Setting the star to 4F is what produces the stored score of 4.
        dialog.findViewById<Star>(R.id.star).mark = 4F
        dialog.getEditText().setText("画面很美")
        dialog.getSubmitButton().performClick()
        idleUntil { adapter().getItems().any { it is Comment && it.getContent() == "画面很美" } }
        // single() also asserts that exactly one stored comment has this text.
        val published = data.getAsJsonArray("comments").map { it.asJsonObject }.single { it.get("content").asString == "画面很美" }
        assertEquals(1, published.get("videoId").asInt)
        assertEquals(4, published.get("score").asInt)
    }
}
