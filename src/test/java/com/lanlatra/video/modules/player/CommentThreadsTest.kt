/*
 * Robolectric tests for the comment screens: the reply thread, the review list, the review profile
 * and their entry points from the video detail screen. They run against the in-process server from
 * ApiServerRule and check both the UI and the JSON the server stores. Each test signs in user 1,
 * and opens screens through start, which records each controller so destroy can close them
 * afterwards. After a tap or a load, the tests poll with idleUntil, then read requests through
 * received or stored records through data. The tests rely on seeded records, such as comment 103
 * with three replies, and on replies nicknamed "小蓝" being user 1's own.
 */
package com.lanlatra.video.modules.player

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import apiserver.loadAppConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.Star
import com.lanlatra.video.modules.player.activity.VideoCommentListActivity
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.activity.VideoCommentProfileActivity
import com.lanlatra.video.modules.player.activity.VideoSubCommentListActivity
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules_player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommentThreadsTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * A getter rather than a stored value, so every use calls server.data() again instead of
     * holding the object fetched at construction.
     */
    private val data get() = apiServer.server.data()

    @Before
    fun signIn() {
        apiServer.loadAppConfig()
        // Putting a User with id 1 and a token into GlobalData is what the screens read as signed
        // in; reviewProfileShowsMineOrTheirsTenAPage calls this again after clearing it.
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
    }

    /**
     * Filled by start and walked by destroy after each test, so every screen a test opened is
     * closed, including ones it never finished.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /** 关掉打开的界面，它们对登录状态的观察随之移除 */
    @After
    fun destroy() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * setup() takes the activity through create, start and resume; the controller is recorded
     * before the activity is returned.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /**
     * Matches the exact request path, written without a leading slash, for example
     * "api/commentreplyList"; requests arrive in order, so first() is the earliest.
     */
    private fun received(path: String) = apiServer.server.received().filter { it.path == path }

    /**
     * Builds a Comment through Gson from fixed JSON on video 1 with zero counts; for example,
     * comment(103, 2, "阿拉") gives content "c103" by user 2.
     */
    private fun comment(id: Int, userId: Int, nickname: String) = Gson().fromJson(
        """{"id":$id,"videoId":1,"userId":$userId,"nickname":"$nickname","content":"c$id","likeStatus":2,"likeCount":0,"replyCount":0}""",
        Comment::class.java
    )

    /**
     * The comment travels as the "comment" extra; finish hands the same key back in the result, as
     * the first test checks.
     */
    private fun openThread(comment: Comment): VideoSubCommentListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoSubCommentListActivity::class.java)
            .putExtra("comment", comment)
        return start(VideoSubCommentListActivity::class.java, intent)
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rv_comment)

    /**
     * Counts data items only: the header row is not included, so a thread with three replies gives
     * 3.
     */
    private fun Activity.dataCount() = (list().adapter as BaseRecyclerViewAdapter<*>).dataCount

    /** 回复行（第 0 行是评论头部） */
    private fun Activity.replyRow(index: Int): View {
        // Scrolls first because RecyclerView only creates holders for laid-out rows, then waits
        // until the row is bound before using !!.
        list().scrollToPosition(index + 1)
        idleUntil { list().findViewHolderForAdapterPosition(index + 1) != null }
        return list().findViewHolderForAdapterPosition(index + 1)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Menus are dialogs, so the newest dialog ShadowDialog has seen is the one just opened by the
     * previous click.
     */
    private fun latestMenu(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Looks up the item among the children of ll_bottom_menu_items and assumes every child is a
     * TextView; first() throws if no item has that text.
     */
    private fun Dialog.clickText(text: String) {
        val items = findViewById<ViewGroup>(com.lanlatra.basic.R.id.ll_bottom_menu_items)
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == text }.performClick()
    }

    /**
     * All replies the server holds across every comment, not only the open thread, which is why
     * the counts below are 5 and 4 rather than 4 and 3.
     */
    private fun replies() = data.getAsJsonArray("commentReplies").map { it.asJsonObject }

    @Test
    fun replyThreadPagesLikesRepliesDeletesAndReports() {
        // Comment 103 belongs to user 2, "阿拉", so the thread has replies by others and by user 1.
        val activity = openThread(comment(103, 2, "阿拉"))
        idleUntil { activity.dataCount() == 3 }
        assertEquals(3, activity.dataCount())
        // The first page request asks for 10 replies.
        assertEquals("10", received("api/commentreplyList").first().query["pageSize"])
        assertEquals("全部回复 3", activity.text(R.id.tv_reply_count))

        // 点赞第二条回复（阿拉的 2 号）
        activity.replyRow(1).findViewById<View>(R.id.cb_like).performClick()
        idleUntil { received("api/commentReply/like").isNotEmpty() }
        // The array for reply 2 is absent until the like is stored, so ?. keeps the poll from
        // throwing while it waits.
        idleUntil { data.getAsJsonObject("likes").getAsJsonObject("reply").getAsJsonArray("2")?.size() == 1 }
        assertTrue(data.getAsJsonObject("likes").getAsJsonObject("reply").getAsJsonArray("2").contains(JsonPrimitive(1)))

        // 点第二条回复后发送：回复的是它
        activity.replyRow(1).performClick()
        assertEquals("回复 阿拉", activity.findViewById<EditText>(R.id.et_input).hint.toString())
        activity.findViewById<EditText>(R.id.et_input).setText("好的")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_send).visibility)
        activity.findViewById<View>(R.id.tv_send).performClick()
        // Waits for both the server and the list: stored replies go from 4 to 5, and rows go from
        // 3 to 4.
        idleUntil { replies().size == 5 && activity.dataCount() == 4 }
        val posted = replies().last()
        assertEquals(103, posted.get("commentId").asInt)
        assertEquals("好的", posted.get("content").asString)
        assertEquals(2, posted.get("toUserId").asInt)

        // 举报别人的回复
        val othersIndex = (0 until activity.dataCount()).first {
            activity.replyRow(it).findViewById<TextView>(R.id.tv_nickname).text == "阿拉"
        }
        activity.replyRow(othersIndex).findViewById<View>(R.id.iv_more).performClick()
        // The view with id 1 in the menu is the reason the report carries as typeCode 1; the
        // reported id 2 is the reply's id.
        latestMenu().findViewById<View>(1).performClick()
        idleUntil { data.getAsJsonArray("reports").size() == 1 }
        val report = data.getAsJsonArray("reports")[0].asJsonObject
        assertEquals(2, report.get("id").asInt)
        assertEquals(1, report.get("typeCode").asInt)

        // 删除自己的回复
        val ownIndex = (0 until activity.dataCount()).first {
            activity.replyRow(it).findViewById<TextView>(R.id.tv_nickname).text == "小蓝"
        }
        activity.replyRow(ownIndex).findViewById<View>(R.id.iv_more).performClick()
        latestMenu().clickText("删除")
        // Deleting reverses the post: stored replies go from 5 back to 4, and rows from 4 back to
        // 3.
        idleUntil { replies().size == 4 && activity.dataCount() == 3 }
        assertEquals(3, activity.dataCount())

        // On finish the thread returns RESULT_OK and the comment itself, id 103, under "comment".
        activity.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(103, shadowOf(activity).resultIntent.getParcelableExtra<Comment>("comment")!!.id)
    }

    @Test
    fun replyTypedRightAfterOpeningIsSentToTheComment() {
        val activity = openThread(comment(103, 2, "阿拉"))
        idleUntil { activity.dataCount() == 3 }
        val send = activity.findViewById<View>(R.id.tv_send)
        activity.findViewById<EditText>(R.id.et_input).setText("说得对")
        assertEquals(View.VISIBLE, send.visibility)
        // While the input holds text, the like box inside ll_input is hidden and the send button
        // is shown in its place.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_input).findViewById<View>(R.id.cb_like).visibility)
        send.performClick()
        idleUntil { replies().size == 5 && activity.dataCount() == 4 }
        val posted = replies().last()
        assertEquals(103, posted.get("commentId").asInt)
        assertEquals("说得对", posted.get("content").asString)
        assertEquals(0, posted.get("toUserId").asInt)
    }

    @Test
    fun deletingOwnCommentFinishesWithItsId() {
        val activity = openThread(comment(104, 1, "小蓝"))
        // Waits for the scroll view and the first reply request, so the menu is opened only after
        // the page has loaded.
        idleUntil { activity.findViewById<View>(R.id.nsv).visibility == View.VISIBLE && received("api/commentreplyList").isNotEmpty() }
        activity.findViewById<View>(R.id.iv_multi).performClick()
        latestMenu().clickText("删除")
        idleUntil { activity.isFinishing }
        assertTrue(data.getAsJsonArray("comments").none { it.asJsonObject.get("id").asInt == 104 })
        // Deleting the whole comment finishes with result code 11 and the id as the int extra
        // "comment_id", not the Parcelable used elsewhere.
        assertEquals(11, shadowOf(activity).resultCode)
        assertEquals(104, shadowOf(activity).resultIntent.getIntExtra("comment_id", 0))
    }

    /**
     * A null comment means the user has no review of their own; the call still waits for the three
     * seeded reviews of video 1.
     */
    private fun openReviews(comment: Comment?): VideoCommentListActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCommentListActivity::class.java)
            .putExtra("video_id", 1).putExtra("video_comment_score", 8.6f).putExtra("comment", comment)
        val activity = start(VideoCommentListActivity::class.java, intent)
        idleUntil { activity.dataCount() == 3 }
        return activity
    }

    @Test
    fun reviewListShowsScoreCountOwnReviewAndStarOpensReviewDialog() {
        val activity = openReviews(null)
        assertEquals("影评", activity.text(R.id.tv_title))
        assertEquals("8.6", activity.text(R.id.tv_star))
        // With the seeded reviews, the count label reads "不足50人点评" rather than a number.
        assertEquals("不足50人点评", activity.text(R.id.tv_comment_num))
        assertEquals("轻按星星点评此片", activity.text(R.id.tv_star_label))
        assertEquals(3, activity.dataCount())

        val star = activity.findViewById<Star>(R.id.star)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_UP at 70% of the star's width counts as a tap on the star, and it opens
        // CommentPublishDialog.
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, star.width * 0.7f, 1f, 0))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CommentPublishDialog)
        assertTrue(dialog.isShowing)
        dialog.dismiss()

        // Passing the user's own review in the "comment" extra switches the label to end in "已点评"
        // instead of the prompt.
        val own = Gson().fromJson("""{"id":104,"videoId":1,"userId":1,"score":4,"time":1718000000}""", Comment::class.java)
        val reviewed = openReviews(own)
        assertTrue(reviewed.text(R.id.tv_star_label).endsWith("已点评"))
        assertFalse(reviewed.text(R.id.tv_star_label).startsWith("轻按"))
    }

    @Test
    fun ownReviewGoesBackToTheDetailAndASecondRatingReplacesIt() {
        val detailIntent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", "2")
        val detail = start(VideoDetailActivity::class.java, detailIntent)
        // The ?. covers the moment before the detail layout holds tv_score; "7.9分" marks that
        // video 2's detail has arrived.
        idleUntil { detail.findViewById<TextView>(R.id.tv_score)?.text == "7.9分" }
        /** 从详情的评分打开影评列表，点星写下 content；得到打开时的点评状态 */
        val review = { content: String ->
            detail.findViewById<View>(R.id.tv_score).performClick()
            val listIntent = shadowOf(detail).nextStartedActivityForResult.intent
            val reviews = start(VideoCommentListActivity::class.java, listIntent)
            val label = reviews.text(R.id.tv_star_label)
            val star = reviews.findViewById<Star>(R.id.star)
            val now = SystemClock.uptimeMillis()
            star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, star.width * 0.7f, 1f, 0))
            val dialog = ShadowDialog.getLatestDialog() as CommentPublishDialog
            dialog.getEditText().setText(content)
            dialog.getSubmitButton().performClick()
            idleUntil { !dialog.isShowing }
            reviews.finish()
            shadowOf(detail).receiveResult(listIntent, shadowOf(reviews).resultCode, shadowOf(reviews).resultIntent)
            label
        }
        // The label is read when the list opens, before rating, so the first call sees the prompt
        // and the second sees the state set by the first.
        assertEquals("轻按星星点评此片", review("第一次"))
        assertTrue(review("第二次").endsWith("已点评"))
        // Only reviews by user 1 on video 2 count; a single "第二次" shows that the second submission
        // replaced the first and did not add to it.
        val mine = data.getAsJsonArray("comments").map { it.asJsonObject }.filter { it["videoId"].asInt == 2 && it["userId"].asInt == 1 }
        assertEquals(listOf("第二次"), mine.map { it["content"].asString })
    }

    @Test
    fun loadMoreAfterARatingGoesOnFromPageTwo() {
        // The 42 extra reviews go into the shared data while its lock is held. Ids run from 201 to
        // 242, and each has an earlier time than the last, which gives more than two pages of 20.
        synchronized(data) {
            val comments = data.getAsJsonArray("comments")
            (1..42).forEach { comments.add(Gson().fromJson("""{"id":${200 + it},"videoId":1,"userId":2,"content":"c","score":8.0,"time":${1715000000 - it}}""", JsonObject::class.java)) }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCommentListActivity::class.java).putExtra("video_id", 1)
        val reviews = start(VideoCommentListActivity::class.java, intent)
        // A page holds 20 reviews: the first load shows 20, and one load-more gives 40.
        idleUntil { reviews.dataCount() == 20 }
        // Scrolling to the last item is what triggers the next page, and the wait ends once more
        // than 20 items are present.
        val loadMore = {
            reviews.list().scrollToPosition(reviews.list().adapter!!.itemCount - 1)
            idleUntil { reviews.dataCount() > 20 }
        }
        loadMore()
        assertEquals(40, reviews.dataCount())

        // 翻过两页后评分：列表从第 1 页刷新，再加载的是第 2 页
        val star = reviews.findViewById<Star>(R.id.star)
        val now = SystemClock.uptimeMillis()
        star.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, star.width * 0.7f, 1f, 0))
        val dialog = ShadowDialog.getLatestDialog() as CommentPublishDialog
        dialog.getEditText().setText("再评")
        dialog.getSubmitButton().performClick()
        // Submitting a rating reloads the list from page 1, so the count drops back from 40 to 20.
        idleUntil { !dialog.isShowing && reviews.dataCount() == 20 }
        loadMore()
        // Page requests have paths under "comment/" ending in the page file. The request after the
        // last "1.json" must be "2.json", which shows that paging restarted instead of going on to
        // "3.json".
        val pages = apiServer.server.received().filter { it.path.startsWith("comment/") }.map { it.path.substringAfterLast('/') }
        assertEquals("2.json", pages[pages.lastIndexOf("1.json") + 1])
        assertEquals(40, reviews.dataCount())
    }

    private fun openProfile(userId: Int): VideoCommentProfileActivity {
        // comment_id 104 is sent with each profile, and the wait matches the list request by its
        // memberId query for that user.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoCommentProfileActivity::class.java)
            .putExtra("user_id", userId).putExtra("comment_id", 104)
        val activity = start(VideoCommentProfileActivity::class.java, intent)
        idleUntil { received("api/commentList").any { it.query["memberId"] == "$userId" } && activity.dataCount() > 0 }
        return activity
    }

    @Test
    fun reviewProfileShowsMineOrTheirsTenAPage() {
        val mine = openProfile(1)
        // User 1 has two reviews, and the request asks for 10 a page.
        assertEquals("我的影评 2", mine.text(R.id.tv_comment_num))
        assertEquals(2, mine.dataCount())
        assertEquals("10", received("api/commentList").last().query["pageSize"])

        // 退出登录：标题随之变化
        GlobalData.getInstance().clear(User::class.java)
        assertEquals("TA的影评", mine.findViewById<DefaultTitleBar>(R.id.titleBar).title)
        signIn()

        val theirs = openProfile(2)
        assertEquals("TA的影评 3", theirs.text(R.id.tv_comment_num))
        assertEquals(3, theirs.dataCount())
    }

    @Test
    fun startersOpenReviewListThreadAndProfile() {
        val detailIntent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("video_id", "1")
        val detail = start(VideoDetailActivity::class.java, detailIntent)
        // "8.6分" marks that video 1's detail has loaded, so tv_score's click has data to pass on.
        idleUntil { detail.findViewById<TextView>(R.id.tv_score)?.text == "8.6分" }
        detail.findViewById<View>(R.id.tv_score).performClick()
        val list = shadowOf(detail).nextStartedActivity
        assertEquals(VideoCommentListActivity::class.java.name, list.component!!.className)
        assertEquals(1, list.getIntExtra("video_id", 0))
        // The score reaches the list as a float extra, the same value openReviews passes by hand.
        assertEquals(8.6f, list.getFloatExtra("video_comment_score", 0f))

        val reviews = openReviews(null)
        val row = reviews.list().findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        val thread = shadowOf(reviews).nextStartedActivityForResult
        assertEquals(VideoSubCommentListActivity::class.java.name, thread.intent.component!!.className)
        // Opening a review's thread uses request code 102, and it sends the tapped review, the
        // adapter's item 0, as "comment".
        assertEquals(102, thread.requestCode)
        val shown = (reviews.list().adapter as BaseRecyclerViewAdapter<*>).getItem(0) as Comment
        assertEquals(shown.id, thread.intent.getParcelableExtra<Comment>("comment")!!.id)

        // Tapping the avatar opens that reviewer's profile with the review's userId and id as
        // extras.
        row.findViewById<View>(R.id.iv_head_img).performClick()
        val profile = shadowOf(reviews).nextStartedActivityForResult.intent
        assertEquals(VideoCommentProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(shown.userId, profile.getIntExtra("user_id", 0))
        assertEquals(shown.id, profile.getIntExtra("comment_id", 0))
    }
}
