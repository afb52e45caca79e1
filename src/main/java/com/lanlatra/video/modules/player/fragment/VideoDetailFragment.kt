/*
 * Shows the detail page for one video under the player and handles the user's actions on it. The
 * presenter delivers data through onDetailLoaded and onRecommendLoaded. The detail is stored in
 * detail at once but bound to views only after the root view exists; otherwise onRootViewCreated
 * binds it later. Collect and like clicks go to the host VideoDetailActivity, and follow clicks go
 * to the presenter; their callbacks then update selected states, labels and toasts. The host must
 * be a VideoDetailActivity, since each host call casts to it, and the host gets this fragment back
 * as detail callback and episode-position listener.
 */
package com.lanlatra.video.modules.player.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.lanlatra.advlib.AdManager
import com.lanlatra.advlib.NativeExpressAdLoader
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mmkv.STKeepBean
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.ListUtil
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.push.PushTagManager
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.chatroom.CommentView
import com.lanlatra.video.chatroom.VideoActions
import com.lanlatra.video.chatroom.VideoDetailPresenter
import com.lanlatra.video.chatroom.VideoDetailView
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.RecommendVideo
import com.lanlatra.video.modules.player.ext.bindDetailExtras
import com.lanlatra.video.modules.player.ext.bindRecyclerScroll
import com.lanlatra.video.modules.player.ext.toLines
import com.lanlatra.video.modules.player.utils.VideoShareCallbackV2
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.ui.player.adapter.ActorAdapter
import com.lanlatra.video.ui.player.adapter.RecommendAdapter
import com.lanlatra.video.ui.player.adapter.RelevantAdapter
import com.lanlatra.video.ui.player.adapter.VideoSetAdapter
import com.lanlatra.video.player.detail.VideoDetailCallback
import com.tencent.mmkv.MMKV
import lib.video.format.getVideoTypeText
import app.share.ShareDialog
import app.view.bind.ext.bindView

/**
 * 视频详情
 */
@PresenterBinding(VideoDetailPresenter::class)
open class VideoDetailFragment : BaseFragment(R.layout.fragment_video_detail),
    View.OnClickListener,
    VideoDetailView,
    CommentView, VideoDetailCallback {


    /**
     * The factory objects act as lazy initializers, so the lookup runs on first access and throws
     * there if the service is missing.
     */
    private val service: ShareDialog by lazy(ServiceFactory)
    private val shareCallback: VideoShareCallbackV2 by lazy(ShareCallbackFactory)

    /**
     * Holds the latest loaded detail; it can be set before the view exists, so every reader
     * handles null.
     */
    private var detail: VideoDetail? = null

    protected val currentDetail: VideoDetail?
        get() = detail

    protected val flFragment1: FrameLayout by bindView(R.id.fragment1)

    private val tvVideoTop: TextView by bindView(R.id.tv_video_top)
    private val ivVideoTop: ImageView by bindView(R.id.iv_video_top)

    /**
     * 切集
     */
    private val onSetSelectListener: (Int) -> Unit = {
        setAdapter.setSelectedIndex(it)
    }

    private val rvSet: RecyclerView by bindView(R.id.rv_set)
    /**
     * Holds the vodId from the previous bind, so bindVideoDetail can tell a switch to another
     * video from a rebind of the same one.
     */
    private var lastVideoId: Int? = null

    /**
     * The first lambda gives the adapter the current detail and throws if none is loaded yet. The
     * second opens the set screen with the chosen line, the download flag and the video's name and
     * cover.
     */
    private val setAdapter = VideoSetAdapter({ currentDetail!! }) { line, download ->
        navController.navigate(R.id.action_set, Bundle().apply {
            putParcelable("video_set", line)
            putBoolean("is_download", download)
            putString("video_name", detail?.vodName)
            putString("video_cover", detail?.vodPic)
        })
    }


    private val tvEmptySet: View by bindView(R.id.tv_empty_set)
    private val rvActor: RecyclerView by bindView(R.id.rv_actor)
    private val actorAdapter = ActorAdapter()

    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvScore: TextView by bindView(R.id.tv_score)
    private val tvActorLabel: TextView by bindView(R.id.tv_actor_label)
    private val tvVideoType: TextView by bindView(R.id.tv_video_type)

    private val tvRecommendLabel: TextView by bindView(R.id.tv_recommend_label)
    private val rvRecommend: RecyclerView by bindView(R.id.rv_recommend)

    private val rvRelevant: RecyclerView by bindView(R.id.rv_relevant)
    private val recommendAdapter = RecommendAdapter()
    private val relevantAdapter = RelevantAdapter()

    protected val tvColl: TextView by bindView(R.id.tv_coll)
    protected val ivColl: ImageView by bindView(R.id.iv_coll)
    private val tvRelevant: TextView by bindView(R.id.tv_relevant)

    /**
     * Assigned only in initFragment1Views, which must run before updateDownloadState reads it; an
     * override of initFragment1Views has to assign it too.
     */
    private lateinit var downloadView: View
    private val tvWatchVideo: LoadableButton by bindView(R.id.tv_watch_video)
    /**
     * Set to false for one follow request that comes with collecting, so that follow's success
     * toast is skipped; onFollowResult sets it back to true.
     */
    private var showFollowToast: Boolean = true

    private val adContainer: ViewGroup by bindView(R.id.fl_adv_container)

    private val scrollView: NestedScrollView by bindView(R.id.nsv)

    /**
     * Resolved on first use from rvSet, so it only works once the view is created and attached to
     * a navigation host.
     */
    private val navController: NavController by lazy { Navigation.findNavController(rvSet) }

    private val presenter: VideoActions by lazyPresenter()

    /**
     * Inflates the action bar into flFragment1 and wires its buttons to onClick; open so a
     * subclass can supply another layout.
     */
    open fun initFragment1Views() {
        LayoutInflater.from(context).inflate(R.layout.layout_video_detail_fragment1, flFragment1, true)
        downloadView = flFragment1.findViewById(R.id.fl_download)
        setChildClickListener(R.id.fl_share, this)
        setChildClickListener(R.id.fl_feedback, this)
        downloadView.setOnClickListener(this)
        setChildClickListener(R.id.fl_coll, this)
        setChildClickListener(R.id.rl_video_top, this)
        setChildClickListener(R.id.tv_invite, this)
    }

    override fun getHostFragment(): Fragment {
        return this
    }

    @SuppressLint("SetTextI18n")
    private fun refreshLikeState() {
        // Returns early when no detail is loaded. A like count of 0 or less, or a missing
        // videoTop, shows the fixed label instead of a number.
        val detailLocal = detail ?: return
        val videoTop = detailLocal.videoTop
        val count = videoTop?.topCount ?: 0
        tvVideoTop.text = if (count <= 0) {
            "点赞"
        } else {
            count.toString()
        }
        tvVideoTop.isSelected = videoTop?.isTop ?: false
        ivVideoTop.isSelected = videoTop?.isTop ?: false
    }

    @SuppressLint("SetTextI18n")
    private fun bindVideoDetail(detail: VideoDetail) {
        // Binds all views from one detail. It runs from onDetailLoaded when the view exists, or
        // from onRootViewCreated for a detail that arrived earlier.
        val lastVideoId = this.lastVideoId
        setAdapter.setPlayLines(detail.toLines())
        // Scrolls to the top only when the video changed, for example from vodId 12 to 15. The
        // first bind (no previous id) and a rebind of id 12 keep the scroll position.
        if (lastVideoId != null && lastVideoId != detail.vodId) {
            // 切换集
            scrollView.scrollTo(0, 0)
        }
        this.lastVideoId = detail.vodId
        // Recommendations are requested again on every bind and arrive later in onRecommendLoaded.
        presenter.requestRecommend(detail.vodId, detail.typeId, detail.vodArea)
        tvTitle.text = detail.vodName
        tvScore.text = getString(R.string.fraction, "${detail.vodScore}分")
        // Also refreshes the like and follow states through updateDownloadState, so downloadView
        // must already be inflated.
        updateDownloadState(detail)

        refreshFollowState()

        val vodYear = detail.vodYear
        if (!TextUtils.isEmpty(vodYear)) {
            vodYear + "年"
        }
        tvVideoType.text = getVideoTypeText(detail)

        refreshCollectState()
        // Registers onSetSelectListener with the host so the player's episode changes move the
        // selection in setAdapter; onDestroy clears it again.
        refreshSetList(detail)
        (hostActivity as VideoDetailActivity).setPlayerPosListener(onSetSelectListener)

        // The actor section is always hidden here, whatever the detail holds.
        tvActorLabel.visibility = View.GONE
        rvActor.visibility = View.GONE

        // 广告初始化
        if (ConfigBean.getInstance().isAdVisible) {
            // A native ad is requested on each bind while ads are enabled; the result goes to
            // adListener.
            AdManager.get(ConfigBean.getInstance().adConfig).nativeExpressAdLoader
                .load("detailPageAd", 1, context, adListener)
        }

        // 拓展状态视图

        detail.bindDetailExtras(this) {
            // The extras binding can call back to redraw the episode list when the detail's lines
            // change state.
            refreshSetList(detail)
        }
    }

    /**
     * 刷新追剧状态
     */
    private fun refreshFollowState() {
        val detailLocal = detail ?: return
        val watchInfo = detailLocal.watchInfo
        // Shows the followed state only when the stored flag is set and a user is logged in; a
        // logged-out user always sees the follow label.
        if (watchInfo.isFollowed && User.isLogin()) {
            tvWatchVideo.text = "已追"
            tvWatchVideo.isSelected = true
        } else {
            tvWatchVideo.text = "+ 在追"
            tvWatchVideo.isSelected = false
        }
    }

    private fun updateCollectView(textView: TextView, isSelected: Boolean) {
        textView.isSelected = isSelected
        textView.text = if (isSelected) {
            "取消收藏"
        } else {
            "收藏"
        }
    }

    private fun refreshSetList(detail: IVideoDetail) {
        // Despite its name, the flag is true when there is something to show. The list appears
        // only when lines is non-empty and the first line has episodes; null lines, an empty list
        // or an empty first line show the empty view.
        var empty = detail.lines?.isNotEmpty() == true
        if (empty) {
            // 检查第一条线路是否有剧集
            empty = detail.lines?.let { list ->
                list.safeGet(0)?.episodes?.isNotEmpty()
            } ?: false
            if (empty) {
                tvEmptySet.visibility = View.GONE
                rvSet.visibility = View.VISIBLE
                setAdapter.setVideoLines(detail.lines)
                return
            }
        }
        rvSet.visibility = View.GONE
        tvEmptySet.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    open fun updateDownloadState(detail: VideoDetail) {
        if (detail.isCanDownload) {
            downloadView.isEnabled = true
            downloadView.alpha = 1f
        } else {
            downloadView.isEnabled = false
            downloadView.alpha = 0.5f
        }
        // Overrides should keep calling these, or the like and follow labels stop refreshing on
        // bind.
        refreshLikeState()
        refreshFollowState()
    }

    override fun onRecommendLoaded(recommendVideo: RecommendVideo) {
        val relevant = recommendVideo.relevantList
        // Each section, relevant and recommended, is shown only when its own list is non-empty, so
        // one can appear without the other.
        if (!relevant.isNullOrEmpty()) {
            tvRelevant.visibility = View.VISIBLE
            rvRelevant.visibility = View.VISIBLE
            relevantAdapter.setItems(recommendVideo.relevantList)
        } else {
            tvRelevant.visibility = View.GONE
            rvRelevant.visibility = View.GONE
        }
        val recommend = recommendVideo.recommendList
        if (!recommend.isNullOrEmpty()) {
            tvRecommendLabel.visibility = View.VISIBLE
            rvRecommend.visibility = View.VISIBLE
            recommendAdapter.setItems(recommendVideo.recommendList)
        } else {
            tvRecommendLabel.visibility = View.GONE
            rvRecommend.visibility = View.GONE
        }
    }

    override fun onDetailLoaded(detail: IVideoDetail) {
        // Stores the detail even when the view is gone, so a later onRootViewCreated can bind it.
        this.detail = detail.detail
        if (isViewCreated && !isFragmentDestroyed) {
            bindVideoDetail(detail.detail)
        }
    }

    override fun onFollowResult(success: Boolean, follow: Int) {
        if (success) {
            // On failure the stored state is left alone and only the loading spinner is hidden
            // below.
            val detailLocal = detail ?: return
            // A follow value of 1 means followed, matching the 1 or 2 that the watch button sends.
            detailLocal.watchInfo.isFollowed = follow == 1
            refreshFollowState()
            if (User.isLogin()) {
                // Push tags "vod_<id>" are added or removed only when this stored setting equals
                // 2, which is also its default when unset.
                val moreSwitch = MMKV.defaultMMKV().decodeInt("video_more_switch", 2)
                if (follow == 1) {
                    // Skipped once after the automatic follow from collecting, then re-armed so
                    // later manual follows show the toast.
                    if (showFollowToast) {
                        context.showToast("添加追剧提醒成功")
                    }
                    showFollowToast = true
                    if (moreSwitch == 2) {
                        PushTagManager.addTag("vod_" + detailLocal.vodId)
                    }
                } else {
                    context.showToast("取消追剧提醒")
                    if (moreSwitch == 2) {
                        PushTagManager.removeTag("vod_" + detailLocal.vodId)
                    }
                }
            }
        }
        // Runs for success and failure alike, so the button never stays in its loading state.
        tvWatchVideo.hideLoading()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 109 is not started from this fragment; its OK result makes the host
            // show the player controls.
            109 -> if (resultCode == Activity.RESULT_OK) {
                (hostActivity as VideoDetailActivity).onControlsVisibilityChanged(true)
            }
            // 影评列表里点评后带回自己的影评，下次打开时交给它
            ACTIVITY_REQUEST_CODE_COMMENT -> if (resultCode == Activity.RESULT_OK) {
                // The stored comment is passed back to the comment list on the next score click.
                data?.getParcelableExtra<Comment>("comment")?.let { ownComment = it }
            }
        }
    }

    /**
     * Changes only the button and push tag, not watchInfo.isFollowed, so the next
     * refreshFollowState shows the stored flag again.
     */
    fun markFollowed() {
        val video = detail ?: return
        tvWatchVideo.text = "已追"
        tvWatchVideo.isSelected = true
        if (MMKV.defaultMMKV().decodeInt("video_more_switch", 2) == 2) {
            PushTagManager.addTag("vod_" + video.vodId)
        }
    }

    /**
     * 更新收藏状态
     */
    fun refreshCollectState() {
        // A video counts as collected exactly when videoLike is non-null.
        updateCollectView(tvColl, detail?.videoLike != null)
        ivColl.isSelected = detail?.videoLike != null
    }

    /**
     * 重新加载喜欢状态
     */
    fun reloadLikeState() {
        refreshLikeState()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        (hostActivity as VideoDetailActivity).setDetailCallback(this)
        // Stores the starting width so onConfigurationChanged can react only to real width
        // changes.
        lastScreenWidth = context.getScreenWidth()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.fl_feedback) {
            navController.navigate(R.id.action_feedback)
        } else if (id == R.id.tv_summary) {
            val video = detail ?: return
            navController.navigate(R.id.action_summary, Bundle().apply {
                putParcelable("video", video.getSummary())
            })
        } else if (id == R.id.fl_download) {
            // Download and collect both send logged-out users to login instead of acting.
            if (User.isLogin()) {
                navController.navigate(R.id.action_download)
            } else {
                context.startLogin()
            }
        } else if (id == R.id.fl_share) {
            (hostActivity as VideoDetailActivity).onShare()
        } else if (id == R.id.fl_coll) {
            if (User.isLogin()) {
                // The label's selected state decides between removing and adding, so it must match
                // the server state set by the collect callbacks.
                if (tvColl.isSelected) {
                    // 取消收藏
                    (hostActivity as VideoDetailActivity).apply {
                        removeCollect(removeCollectCallback)
                    }
                } else {
                    // 收藏
                    val video = currentDetail ?: return
                    (hostActivity as VideoDetailActivity).collectVideo(addCollectCallback)
                    // When the stored option is on (default on) and the video is not followed,
                    // collecting also follows it without the usual toast.
                    if (MMKV.defaultMMKV().decodeBool("video_coll_and_follow", true)
                        && !video.watchInfo.isFollowed
                    ) {
                        showFollowToast = false
                        presenter.followVideo(video.vodId, 1)
                    }
                }
            } else {
                context.startLogin()
            }
        } else if (id == R.id.ll_up_master) {
            val video = detail ?: return
            // An ummanId of 0 means there is no author page to open, so the click does nothing.
            if (video.ummanId == 0) {
                return
            }
            val router = ARouter.getInstance().build("/player/author")
            router.withInt("umman_id", video.ummanId)
            // Started for a result with request code 108, which onActivityResult does not handle.
            router.navigation(this, ACTIVITY_REQUEST_CODE_MASTER)
        } else if (id == R.id.rl_video_top) {
            (hostActivity as VideoDetailActivity).setVideoTop(
                videoTopCallback,
                !tvVideoTop.isSelected
            )
        } else if (id == R.id.tv_watch_video) {
            val video = detail ?: return
            if (User.isLogin()) {
                tvWatchVideo.showLoading()
                // Sends 2 to unfollow a followed video and 1 to follow; the spinner stays until
                // onFollowResult.
                presenter.followVideo(video.vodId, if (video.watchInfo.isFollowed) 2 else 1)
            } else {
                context.startLogin()
            }
        } else if (id == R.id.tv_invite) {
            ARouter.getInstance().build("/index/popularize").navigation(context)
        } else if (id == R.id.tv_score) {
            // 评分打开影评列表
            val video = detail ?: return
            // Opens the comment list with the score, the video id and any comment brought back
            // earlier, and expects a result on ACTIVITY_REQUEST_CODE_COMMENT.
            ARouter.getInstance().build("/player/comment_list")
                .with(Bundle().apply { putFloat("video_comment_score", video.vodScore) })
                .withInt("video_id", video.vodId)
                .withParcelable("comment", ownComment)
                .navigation(this, ACTIVITY_REQUEST_CODE_COMMENT)
        }
    }

    /**
     * Views change only on success; a failed remove leaves the collected state as it was and just
     * shows a toast.
     */
    private val removeCollectCallback: (Boolean) -> Unit = {
        if (it) {
            updateCollectView(tvColl, false)
            ivColl.isSelected = false
            context.showToast("取消收藏成功")
        } else {
            context.showToast("取消收藏失败")
        }
    }

    private val addCollectCallback: (Boolean) -> Unit = {
        if (it) {
            updateCollectView(tvColl, true)
            ivColl.isSelected = true
            context.showToast("添加收藏成功")
        } else {
            context.showToast("添加收藏失败")
        }
    }

    /**
     * The like count is changed locally rather than reloaded. For example, 3 likes become 4 after
     * liking; unliking from 1 gives 0, which shows the fixed label again.
     */
    private val videoTopCallback: (Boolean, Boolean) -> Unit = { success, active ->
        if (success) {
            ivVideoTop.isSelected = active
            tvVideoTop.isSelected = active
            currentDetail?.videoTop?.let {
                it.isTop = active
                if (active) {
                    it.topCount = it.topCount + 1
                } else {
                    it.topCount = it.topCount - 1
                }
            }
            refreshLikeState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val width = context.getScreenWidth()
        // The set adapter is redrawn only when the screen width really changed, such as on
        // rotation; other configuration changes are ignored.
        if (lastScreenWidth != width) {
            lastScreenWidth = width
            setAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (hostActivity as VideoDetailActivity).setPlayerPosListener(null)
        // Releases the adapter and disposes any pending work after the host listener is cleared.
        setAdapter.release()
        disposable?.dispose()
    }

    private var disposable: Disposable? = null

    override fun onResume() {
        super.onResume()
        // Only hides the ad if ads were turned off while the page was away; it never shows it
        // again here.
        if (adContainer.visibility == View.VISIBLE) {
            if (!ConfigBean.getInstance().isAdVisible) {
                adContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Shared by every ad load from bindVideoDetail; each loaded view replaces the container's
     * previous content.
     */
    private val adListener = object : NativeExpressAdLoader.Listener {
        override fun onAdLoaded(
            view: View?,
            ad: TTNativeExpressAd?,
            width: Float?,
            height: Float?
        ) {
            if (view != null) {
                adContainer.visibility = View.VISIBLE
                // Clearing first keeps at most one ad view in the container when the detail is
                // rebound.
                adContainer.removeAllViews()
                adContainer.addView(view)
                // The container is passed on only when an STKeepBean instance exists.
                STKeepBean.getInstance()?.let {
                    it.lineTo(adContainer, 1)
                }
            }
        }

        // Closing the ad hides the whole container; a later bind that loads a new ad shows it
        // again.
        override fun onClose() {
            adContainer.visibility = View.GONE
        }

        override fun onAdFailed(message: String?, code: Int) {
        }

    }

    override fun onRootViewCreated() {
        // Adapters are attached before binding so data set during bindVideoDetail has a list to
        // show.
        rvSet.adapter = setAdapter
        rvActor.adapter = actorAdapter

        rvRecommend.adapter = recommendAdapter
        rvRelevant.adapter = relevantAdapter
        setChildClickListener(R.id.tv_summary, this)

        // Must run before binding a stored detail, since updateDownloadState reads downloadView.
        initFragment1Views()
        // Binds a detail that arrived before the view was created; if none is loaded yet,
        // onDetailLoaded binds it later.
        currentDetail?.let(::bindVideoDetail)

        rvSet.bindRecyclerScroll(this)
        tvWatchVideo.setOnClickListener(this)
        tvScore.setOnClickListener(this)
    }

    /**
     * Starts at -1 so it differs from any real width until onAttach sets it.
     */
    private var lastScreenWidth = -1

    /** 自己对这部影片的影评（从影评列表带回） */
    private var ownComment: Comment? = null

    companion object {

        /**
         * Request code for the author page; its result is not handled in onActivityResult.
         */
        private const val ACTIVITY_REQUEST_CODE_MASTER = 108

        /** 打开影评列表 */
        private const val ACTIVITY_REQUEST_CODE_COMMENT = 110
    }

}
