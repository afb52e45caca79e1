/*
 * Exercises the player module's comment dialogs on a bare Activity while signed in as user 1: the
 * reply popup from the PopupFactory service, CommentEditDialog's emoji input and backspace, and
 * CommentPublishDialog's star-rated review and its draft. Submissions go to the ApiServerRule fake
 * server and are checked in its data ("commentReplies", "comments") and in its received requests.
 * Asking for a second popup or publish dialog while one is open returns null, and the tests rely
 * on that to show only one exists at a time. clickItem binds a RecyclerView row by hand so emoji
 * can be clicked without a layout pass.
 */
package com.lanlatra.video.modules.player

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServerRule
import apiserver.idleUntil
import app.share.PopupFactory
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules.player.dialog.CommentPublishDialog
import com.lanlatra.video.modules.player.dialog.ReplyEditDialog
import com.lanlatra.video.modules_player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentDialogsTest {
    @get:Rule
    val apiServer = ApiServerRule()

    /**
     * Re-reads the server data on every access.
     */
    private val data get() = apiServer.server.data()

    private lateinit var activity: Activity

    @Before
    fun signIn() {
        GlobalData.getInstance().put(User::class.java, User().apply { id = 1; setToken("token-user-1") })
        // A plain Activity is enough here, since it only serves as the host window for the
        // dialogs.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun received(path: String) = apiServer.server.received().filter { it.path == path }

    private fun RecyclerView.clickItem(position: Int) {
        // Creates and binds a fresh holder outside any layout pass, then clicks its item view;
        // this relies on the click listener being set during binding.
        val adapter = adapter!!
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

    @Test
    fun replyPopupPublishesOnceAtATime() {
        val factory = ServiceLocator.getService(PopupFactory::class.java)!!
        var succeeded = false
        // The popup targets comment 103, which the stored reply's commentId confirms; the cast
        // fails if the factory returns another type.
        val popup = factory.createPopup(activity, 103, null, "", { succeeded = true }, null) as ReplyEditDialog
        assertTrue(popup.isShowing)
        // While the first popup is showing, a second request for it yields null.
        assertNull(factory.createPopup(activity, 103, null, "", {}, null))

        popup.getEditText().setText("主演演得好")
        popup.getSubmitButton().performClick()
        idleUntil { succeeded }

        assertTrue(succeeded)
        assertTrue(popup.isPublished())
        assertFalse(popup.isShowing)
        assertEquals(activity.getString(R.string.publish_comment_success), ShadowToast.getTextOfLatestToast())
        // The new reply is expected as the last element of the server's "commentReplies" array.
        val reply = data.getAsJsonArray("commentReplies").last().asJsonObject
        assertEquals(103, reply.get("commentId").asInt)
        assertEquals(1, reply.get("userId").asInt)
        assertEquals("主演演得好", reply.get("content").asString)
    }

    @Test
    fun commentInputInsertsAndDeletesWholeEmojiAndSendsNoBlankText() {
        val dialog = CommentEditDialog(activity, 103, null) {}
        dialog.show()
        val input = dialog.getEditText()
        val submit = dialog.getSubmitButton()
        // Submit stays disabled for empty and whitespace-only text, so "   " cannot be sent.
        assertFalse(submit.isEnabled)
        input.setText("   ")
        assertFalse(submit.isEnabled)

        // 热门表情
        input.setText("好")
        // With the caret after "好", the hot emoji is inserted at index 1, giving "好😂".
        input.setSelection(1)
        dialog.findViewById<RecyclerView>(R.id.rv_hot_emoji).clickItem(0)
        assertEquals("好😂", input.text.toString())
        assertTrue(submit.isEnabled)

        // 键盘弹出后点表情按钮，键盘收起时换成表情面板
        val container = dialog.findViewById<View>(R.id.container)
        // Width stays 1080 and only the height changes: going from 5000 to 2000 reads as the
        // keyboard opening, and returning to 5000 reads as it closing.
        fun measure(height: Int) = container.measure(
            MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        // The emoji grid does not exist until the panel is first shown.
        assertNull(dialog.findViewById<View>(R.id.rv_emoji))
        measure(5000)
        measure(2000)
        dialog.findViewById<View>(R.id.iv_emoji).performClick()
        measure(5000)
        assertTrue(dialog.isShowing)
        val grid = dialog.findViewById<RecyclerView>(R.id.rv_emoji)
        assertTrue(grid.adapter!!.itemCount > 8)
        input.setText("")
        grid.clickItem(0)
        assertEquals("😀", input.text.toString())

        input.setText("好😀")
        input.setSelection(input.text.length)
        val backspace = dialog.findViewById<View>(R.id.tv_backspace)
        val time = SystemClock.uptimeMillis()
        // A down followed by an up 50 ms later is a single short tap. It removes "😀" whole, both
        // UTF-16 chars of the pair, leaving "好".
        backspace.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0F, 0F, 0))
        backspace.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0F, 0F, 0))
        assertEquals("好", input.text.toString())

        // 选中一段再退格：只删选中的
        input.setText("好看吗")
        // The selection from 1 to 3 covers "看吗", and backspace removes only that range.
        input.setSelection(1, 3)
        backspace.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_DOWN, 0F, 0F, 0))
        backspace.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 0F, 0F, 0))
        assertEquals("好", input.text.toString())
        dialog.dismiss()
    }

    @Test
    fun reviewDialogPostsTheStarRankAndHandsOverTheComment() {
        var published: Comment? = null
        // Star rank 4 for video 1, as the posted parameters show; !! because create returns null
        // when it refuses.
        val dialog = CommentPublishDialog.create(activity, null, 4F, 1) { published = it }!!
        dialog.show()
        assertNull(CommentPublishDialog.create(activity, null, 4F, 1) {})

        dialog.getEditText().setText("配乐很棒")
        dialog.getSubmitButton().performClick()
        idleUntil { published != null }

        assertTrue(dialog.isPublished())
        assertFalse(dialog.isShowing)
        // single() also asserts that exactly one request reached api/comment.
        val post = received("api/comment").single()
        // The float rank 4F is sent as the parameter string "4".
        assertEquals("4", post.param("rank"))
        assertEquals("1", post.param("videoId"))
        assertEquals("配乐很棒", published!!.content)
        assertEquals(4F, published!!.score)
        assertEquals(1, published!!.userId)
        val stored = data.getAsJsonArray("comments").last().asJsonObject
        assertEquals("配乐很棒", stored.get("content").asString)
        assertEquals(1, stored.get("userId").asInt)
    }

    @Test
    fun unpublishedReviewIsKeptAsDraft() {
        val dialog = CommentPublishDialog.create(activity, null, 3F, 2) {}!!
        // The draft is saved on dismiss only when nothing was published, so a successful post
        // leaves no draft behind.
        dialog.setOnDismissListener {
            if (!dialog.isPublished()) {
                dialog.saveDraft(null)
            }
        }
        dialog.show()
        dialog.getEditText().setText("还没想好")
        dialog.dismiss()
        ShadowLooper.idleMainLooper()

        // The next dialog for video 2 starts at rank 0 yet restores the draft text, which also
        // enables submit.
        val next = CommentPublishDialog.create(activity, null, 0F, 2) {}
        assertNotNull(next)
        next!!.show()
        assertEquals("还没想好", next.getEditText().text.toString())
        assertTrue(next.getSubmitButton().isEnabled)
        next.dismiss()
    }
}
