/*
 * Shows one film list by loading its details and its videos from FilmListModel, then lets the
 * owner edit it. detachPresenter wires the adapter and the owner-only buttons, and attachPresenter
 * runs both requests. attachPresenter runs again after every successful update. Both dialogs feed
 * update, which needs the film already loaded and resubmits the whole list: intro, tags, title and
 * every video id.
 */
package com.lanlatra.video.modules.user.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.video.filmlist.AddFilmListVideoDialog
import com.lanlatra.video.filmlist.EditRecommendDialog
import com.lanlatra.video.filmlist.FilmListModel
import com.lanlatra.video.modules.user.bean.FilmBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.personal.page.LikeVideoAdapter

/**
 * 片单详情：标题、推荐理由和视频；自己的片单可以添加视频、编辑推荐理由。
 */
@Route(path = "/user/me_film_detail")
class FilmDetailActivity : BaseActivity(R.layout.activity_film_detail) {
    private val titleBar by bindView<DefaultTitleBar>(R.id.titleBar)
    private val titleView by bindView<TextView>(R.id.tv_title)
    private val introView by bindView<TextView>(R.id.tv_intro)
    private val editIntroView by bindView<View>(R.id.tv_edit_recommend)
    private val addVideoView by bindView<View>(R.id.tv_add_video)
    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)
    private val model = FilmListModel()
    private val adapter = LikeVideoAdapter()
    /**
     * Read once, on first use; it is 0 when the intent carries no film_id.
     */
    private val filmId by lazy { intent.getIntExtra("film_id", 0) }
    /**
     * Set by the getFilm response; while it is null, update returns without sending anything.
     */
    private var film: FilmBean? = null

    override fun detachPresenter() {
        recyclerView.adapter = adapter
        // Compares the intent's user_id with the logged-in user's id. A missing extra reads as 0,
        // and a missing User instance makes the comparison false.
        val own = intent.getIntExtra("user_id", 0) == User.getInstance()?.id
        editIntroView.visibility = if (own) View.VISIBLE else View.GONE
        addVideoView.visibility = if (own) View.VISIBLE else View.GONE
        editIntroView.setOnClickListener {
            EditRecommendDialog(this, film?.intro).apply {
                // The new intro is sent together with the videos currently shown, so the video
                // list itself stays the same.
                onConfirmListener = { intro -> update(intro, adapter.items) }
            }.show()
        }
        addVideoView.setOnClickListener {
            AddFilmListVideoDialog(this).apply {
                setSelectedVideos(adapter.items)
                // The picked videos replace the whole list. If the film has not loaded, the intro
                // falls back to an empty string, but update then returns early anyway.
                setOnConfirmListener { videos -> update(film?.intro ?: "", videos) }
            }.show()
        }
    }

    override fun attachPresenter() {
        // The isDestroyed check avoids touching views when the activity has finished while the
        // request was still running.
        model.applySchedulers(model.api.getFilm(filmId)).subscribe(createObserver(onResponseSuccess = {
            if (isDestroyed) return@createObserver
            film = it.data
            titleBar.setTitle(it.data?.title)
            titleView.text = it.data?.title
            introView.text = it.data?.intro
        }, onResponseError = { showToast(getErrorMessage(it) ?: "") }))
        // Each load replaces the adapter items, and null entries are dropped. A failed load shows
        // no message.
        model.applySchedulers(model.api.getLikedFilmList(filmId)).subscribe(createObserver(onResponseSuccess = {
            if (!isDestroyed) adapter.setItems(it.data.list.filterNotNull())
        }))
    }

    /** 改推荐理由或视频都整体提交片单，成功后重新加载 */
    private fun update(intro: String, videos: List<LikeVideoBean>) {
        val current = film ?: return
        // For example, videos with vodId 5 and 9 give "5,9", and an empty list gives an empty
        // string.
        val vods = videos.joinToString(",") { it.vodId.toString() }
        // The existing tags are sent back unchanged as a comma-joined string; null tags become an
        // empty string.
        val tags = current.tag.orEmpty().joinToString(",")
        model.applySchedulers(model.api.updateFilm(filmId, intro, tags, current.title, vods)).subscribe(createObserver(onResponseSuccess = {
            if (!isDestroyed) attachPresenter()
        }, onResponseError = { showToast(getErrorMessage(it) ?: "") }))
    }
}
