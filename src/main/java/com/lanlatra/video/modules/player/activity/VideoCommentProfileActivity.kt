/*
 * Shows one user's comments in a paged list, as the view for a CommentPresenter. Loading happens
 * in two stages: attachPresenter first requests the user's member info. onMemberInfoLoaded then
 * fills in the avatar and nickname and calls attachPresenter again, which this time requests 10
 * comments per page. Likes made here and results from a child screen (request 102) update
 * selectedComment or needRefresh. finish reports these back with result code 11 or RESULT_OK. A
 * User change seen through GlobalObserver resets the title and count and reloads the list.
 */
package com.lanlatra.video.modules.player.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.chatroom.CommentContract
import com.lanlatra.video.chatroom.CommentPresenter
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.UserComment
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.comment.adapter.UserCommentAdapter
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/player/comment_profile")
@PresenterBinding(CommentContract::class)
class VideoCommentProfileActivity : BaseActivity(R.layout.activity_video_comment_profile),
    CommentView {

    private val titleBar: DefaultTitleBar by bindView(R.id.titleBar)
    private val recyclerView: RecyclerView by bindView(R.id.rv_comment)
    private val adapter = UserCommentAdapter()

    private val nicknameText: TextView by bindView(R.id.tv_nickname)
    private val headImage: ImageView by bindView(R.id.iv_head_img)
    private val commentNumText: TextView by bindView(R.id.tv_comment_num)

    private val titleText: String
        get() {
            val user = User.getInstance()
            // The own-profile title needs a logged-in user whose id equals userId. For example, 5
            // against a logged-in id of 5 gives "我的影评", while no user or any other id gives
            // "TA的影评".
            return if (user != null && userId == user.id) {
                "我的影评"
            } else {
                "TA的影评"
            }
        }
    // Context has a hidden getUserId(); the getter gets its own JVM name
    @get:JvmName("getProfileUserId")
    private val userId: Int by lazy { intent.getIntExtra("user_id", 0) }
    /**
     * comment_id names the comment the caller opened with; it defaults to 0 when the extra is
     * missing.
     */
    private val commentId: Int by lazy { intent.getIntExtra("comment_id", 0) }

    private val presenter: CommentPresenter by lazyPresenter()

    /**
     * statusLayout is assigned in detachPresenter, and reloadComments, onLoadError and the load
     * callbacks all use it.
     */
    private lateinit var statusLayout: StatusLayout

    private var page: Int = 1
    private var totalCount: Int = 0
    private var memberInfo: CommentMemberInfo? = null

    //与comment_id对应的评论
    private var selectedComment: Comment? = null

    //需要刷新
    private var needRefresh: Boolean = false

    /**
     * The list restarts at page 1 with the footer and items cleared. memberInfo is kept, so
     * attachPresenter goes straight to loading comments without requesting the user again.
     */
    private fun reloadComments() {
        page = 1
        adapter.getLoadMoreView().reset()
        adapter.clear()
        statusLayout.showLoading()
        attachPresenter()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountText() {
        // The text reads, for example, "我的影评 12". The count is 0 until the first page arrives.
        commentNumText.text = "$titleText $totalCount"
    }

    /**
     * When nothing is listed, the error view's retry reruns whichever stage attachPresenter is on.
     * Otherwise only the footer shows the failure.
     */
    override fun onLoadError(error: Throwable?, obj: Any?) {
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.getLoadMoreView().loadMoreFail()
        }
    }

    /**
     * Items are always appended, and page advances only while more pages remain. On the last page,
     * the content view is swapped for the empty view if the adapter holds no items.
     */
    override fun onUserCommentsLoaded(pageBean: BasePageBean<UserComment>) {
        totalCount = pageBean.total
        updateCountText()
        adapter.addAll(pageBean.list)
        statusLayout.showContent()
        if (pageBean.isLastPage) {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreView().loadMoreEnd()
            }
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            page++
        }
    }

    override fun onMemberInfoLoaded(info: CommentMemberInfo) {
        // memberInfo is set before attachPresenter so that the second call loads comments instead
        // of the user again.
        this.memberInfo = info
        headImage.loadImage(info.avatar, DefaultHeadImageLoader)
        nicknameText.text = info.nickname
        // 有了会员信息再加载第一页影评
        attachPresenter()
    }

    override fun finish() {
        // needRefresh takes precedence and returns code 11 with no data. Otherwise RESULT_OK
        // carries selectedComment, and if neither applies, no result is set.
        if (needRefresh) {
            setResult(11)
        } else {
            selectedComment?.let { comment ->
                //回传datata
                val intent = Intent().apply {
                    putExtra("comment", comment)
                }
                setResult(Activity.RESULT_OK, intent)
            }

        }

        super.finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 102 returns either an edited comment (RESULT_OK) or code 11. For RESULT_OK, the
        // edited fields are copied into the matching adapter item. The method returns silently if
        // there is no extra or no matching item.
        if (requestCode == 102) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val comment = data?.getParcelableExtra<Comment>("comment") ?: return
                    val userComment =
                        adapter.getItems().find { it.id == comment.id } ?: return
                    userComment.apply {
                        userId = comment.userId
                        content = comment.content
                        liked = comment.liked
                    }
                    // Only the comment named by comment_id is tracked for finish.
                    if (userComment.id == commentId) {
                        selectedComment = userComment
                    }
                    // The whole list is redrawn because the item's position is not looked up.
                    adapter.notifyDataSetChanged()
                }

                11 -> {
                    // With code 11, the list is reloaded. needRefresh is set only when the
                    // reported id equals commentId, and null data never matches.
                    reloadComments()
                    val selectedCommentId = commentId
                    val deleteCommentId = data?.getIntExtra("comment_id", 0)
                    if (selectedCommentId == deleteCommentId) {
                        needRefresh = true
                    }

                }

            }
        }
    }

    override fun attachPresenter() {
        // Until member info has loaded, retry and load-more both repeat the user request.
        if (memberInfo == null) {
            presenter.loadUser(userId)
        } else {
            presenter.loadUserComments(userId, page, 10)
        }
    }

    override fun detachPresenter() {
        // The status layout wraps recyclerView and shows loading until the first result arrives.
        statusLayout = StatusLayout.createDefaultStatusLayout(recyclerView).apply {
            showLoading()
        }
        recyclerView.adapter = adapter
        adapter.setOnLikeClickListener { comment ->
            if (comment.id == commentId) {
                selectedComment = comment
            }
            presenter.likeComment(comment.id, comment.likeStatus)
        }
        // titleText is read again on each User change, so after a login or logout the title can
        // switch between own and other, and the list reloads from page 1.
        GlobalObserver.observe(this,
                User::class.java,
                { _: User? ->
                    titleBar.title = titleText
                    updateCountText()
                    reloadComments()
                },
                false)
        titleBar.title = titleText
        updateCountText()
        statusLayout.setRetryOnClickListener { attachPresenter() }
        adapter.setOnLoadMoreListener { attachPresenter() }
    }
}
