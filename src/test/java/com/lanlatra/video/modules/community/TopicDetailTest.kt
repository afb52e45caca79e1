/*
 * Drives TopicDetailActivity under Robolectric against apiServer's seeded data: showing a topic,
 * liking it and a comment, posting, paging and deleting comments, deleting the topic, and the
 * report menu. open builds the activity with topic_id, myself and a MomentsListBean. It records
 * the controller so destroy can tear it down after the test, then waits until the title and at
 * least one comment are bound. Server effects are checked by reading the JSON in
 * apiServer.server.data(), such as the liker id lists under topicLikes and topicCommentLikes.
 */
package com.lanlatra.video.modules.community

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.clickMenu
import apiserver.idleUntil
import app.share.ShareRecorder
import com.google.gson.JsonParser
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.bean.MomentsListBean
import com.lanlatra.video.modules.community.bean.TopicCommentListBean
import com.lanlatra.video.modules.community.dialog.TopicActionDialog
import com.lanlatra.video.modules_community.R
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TopicDetailTest {
    @get:Rule
    val apiServer = ApiServerRule()

    private val data get() = apiServer.server.data()

    private val controllers = ArrayList<ActivityController<TopicDetailActivity>>()

    /**
     * Each test starts signed out; the tests that need a user call signIn before open.
     */
    @Before
    fun signOut() {
        GlobalData.getInstance().clear(User::class.java)
    }

    /** 关闭打开过的页面，迟到的回调不会落到下一个测试 */
    @After
    fun destroy() {
        // Runs pause, stop, destroy for every activity opened in the test, including the second
        // open in the shield test.
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * User 1 with its token; the like tests expect id 1 to appear in or leave the server's liker
     * lists.
     */
    private fun signIn() = GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })

    private fun open(topicId: Int, myself: Int = 0): TopicDetailActivity {
        val moments = MomentsListBean().apply { title = "影视圈"; info = "聊聊最近看的片" }
        val intent = Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity::class.java)
            .putExtra("topic_id", topicId).putExtra("myself", myself).putExtra("moments", moments)
        val controller = Robolectric.buildActivity(TopicDetailActivity::class.java, intent).setup()
        controllers.add(controller)
        val activity = controller.get()
        // Requires a non-empty title and at least one comment, so open only suits topics whose
        // seed has comments.
        idleUntil { activity.text(R.id.tv_title) != "" && activity.comments().dataCount > 0 }
        return activity
    }

    private fun TopicDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Suppress("UNCHECKED_CAST")
    private fun TopicDetailActivity.comments() =
        findViewById<RecyclerView>(R.id.topicCommentRv).adapter as BaseRecyclerViewAdapter<*>

    /**
     * Null while the row at that position has no view holder yet; callers wait for non-null before
     * using it.
     */
    private fun TopicDetailActivity.commentView(position: Int): View? =
        findViewById<RecyclerView>(R.id.topicCommentRv).findViewHolderForAdapterPosition(position)?.itemView

    /**
     * Reads data[name][id] as a list of user ids. A missing id entry gives an empty list, so "no
     * likers" and "no entry" compare the same.
     */
    private fun likers(name: String, id: Int) =
        data.getAsJsonObject(name).getAsJsonArray(id.toString())?.map { it.asInt } ?: emptyList()

    /**
     * Clicks the positive button of whichever dialog was shown last, here the confirmation a
     * delete click opens.
     */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_positive).performClick()
    }

    @Test
    fun showsAuthorTimeTitleTextImagesAndComments() {
        val activity = open(1)
        assertEquals("小蓝", activity.text(R.id.tv_name))
        // The expected text is the seed's seconds value formatted as milliseconds, hence the
        // factor 1000.
        assertEquals(TimeUtil.format(1700000000L * 1000), activity.text(R.id.tv_time))
        assertEquals("夜航船第一集讨论", activity.text(R.id.tv_title))
        assertEquals("开头的长镜头太好看了", activity.text(R.id.tv_content))
        assertEquals("影视圈", activity.text(R.id.tv_title_adv))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.imgRv).adapter!!.itemCount)
        // tv_comment_num counts comments (2). tv_comment_num_bottom is the topic's like toggle
        // showing 1, which the like test raises to 2.
        assertEquals("2", activity.text(R.id.tv_comment_num))
        assertEquals(2, activity.comments().dataCount)
        assertEquals("1", activity.text(R.id.tv_comment_num_bottom))
        // Opened with myself = 0, so the report button shows and delete stays hidden; the
        // topic-delete test opens with myself = 1.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_report).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ib_delect).visibility)
    }

    @Test
    fun likeTopicAndCommentMoveCountsAndReachTheServer() {
        signIn()
        val activity = open(1)
        // The count text changes right after the click. The server's record is checked separately
        // by waiting on topicLikes for topic 1.
        activity.findViewById<CheckBox>(R.id.tv_comment_num_bottom).performClick()
        assertEquals("2", activity.text(R.id.tv_comment_num_bottom))
        idleUntil { likers("topicLikes", 1).contains(1) }
        assertTrue(likers("topicLikes", 1).contains(1))

        // 新的在前：第二条是别人的评论 1，已点赞
        idleUntil { activity.commentView(1) != null }
        // Clicking toggles the existing like off. The shown count drops to 0 and topicCommentLikes
        // for comment 1 must end empty.
        val like = activity.commentView(1)!!.findViewById<CheckBox>(R.id.cb_like)
        assertTrue(like.isChecked)
        like.performClick()
        assertEquals("0", like.text.toString())
        idleUntil { likers("topicCommentLikes", 1).isEmpty() }
        assertTrue(likers("topicCommentLikes", 1).isEmpty())
    }

    @Test
    fun commentThenDeleteOwnCommentWithConfirm() {
        signIn()
        // Topic 2 starts with one comment; et_search opens the TopicActionDialog, whose submit
        // posts the typed text.
        val activity = open(2)
        activity.findViewById<View>(R.id.et_search).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TopicActionDialog
        dialog.findViewById<EditText>(R.id.et_input).setText("谢谢推荐")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // Two rows without reopening means the new comment was added to the list; the dialog must
        // also have closed itself.
        idleUntil { activity.comments().dataCount == 2 }
        assertEquals("2", activity.text(R.id.tv_comment_num))
        assertFalse(dialog.isShowing)

        // The new comment sits at position 0 and belongs to user 1, so its delete icon is visible.
        idleUntil { activity.commentView(0) != null }
        val delete = activity.commentView(0)!!.findViewById<View>(R.id.iv_delete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        confirm()
        idleUntil { activity.comments().dataCount == 1 }
        assertEquals(1, activity.comments().dataCount)
        // One post and one delete bring topicComments back to its seeded size of 3 entries.
        assertEquals(3, data.getAsJsonArray("topicComments").size())
    }

    @Test
    fun everyCommentIsListedOnceAcrossPagesAndAfterPosting() {
        signIn()
        // Adds 44 comments by user 1 to topic 2, with ids 100..143 and times
        // 1700004000..1700004043. With the seeded one, topic 2 has 45, more than a single page is
        // expected to hold, so the list must page.
        repeat(44) {
            data.getAsJsonArray("topicComments").add(JsonParser.parseString(
                """{"id": ${100 + it}, "topicId": 2, "uid": 1, "content": "c$it", "time": ${1700004000 + it}}"""))
        }
        val activity = open(2)
        // settled waits until at least count rows exist, then keeps idling for about 600 ms (30 ×
        // 20 ms) so a late or repeated page can arrive. It then requires exactly count rows, each
        // with a distinct id.
        fun settled(count: Int) {
            idleUntil { activity.comments().dataCount >= count }
            repeat(30) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
            assertEquals(count, activity.comments().dataCount)
            assertEquals(count, activity.comments().items.map { (it as TopicCommentListBean).id }.distinct().size)
        }
        settled(45)
        activity.findViewById<View>(R.id.et_search).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TopicActionDialog
        dialog.findViewById<EditText>(R.id.et_input).setText("第46条")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // Posting after paging has reached the end must add exactly one row, with no duplicate
        // ids.
        settled(46)
    }

    @Test
    fun deleteOwnTopicWithConfirmFinishesWithOk() {
        signIn()
        // myself = 1 makes the delete button visible. Deleting must finish with RESULT_OK and
        // leave 1 entry in topics.
        val activity = open(1, myself = 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ib_delect).visibility)
        activity.findViewById<View>(R.id.ib_delect).performClick()
        confirm()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, data.getAsJsonArray("topics").size())
    }

    @Test
    fun shieldFromTheMenuHidesTheAuthorsComments() {
        val activity = open(1)
        assertEquals(2, activity.comments().dataCount)
        activity.findViewById<View>(R.id.iv_report).performClick()
        // Shielding the author finishes the page with RESULT_OK; a fresh open of topic 1 must then
        // list one comment instead of two.
        clickMenu("屏蔽此人")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // 评论 1 的作者（用户 2）已屏蔽
        assertEquals(1, open(1).comments().dataCount)
    }

    @Test
    fun notInterestedAndReportFromTheMenu() {
        val activity = open(1)
        activity.findViewById<View>(R.id.iv_report).performClick()
        // Choosing a report reason keeps the page open, while 不感兴趣 finishes it.
        clickMenu("举报")
        clickMenu("广告")
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.iv_report).performClick()
        clickMenu("不感兴趣")
        assertTrue(activity.isFinishing)
        // After 不感兴趣, the ShareRecorder service must report isShareRecorded(4, "1") for topic 1.
        assertTrue(ServiceLocator.getService(ShareRecorder::class.java)!!.isShareRecorded(4, "1"))
    }
}
