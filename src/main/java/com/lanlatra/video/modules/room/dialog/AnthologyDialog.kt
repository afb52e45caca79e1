/*
 * Shows the episodes of `lines[0]` of the room video in a grid dialog, for picking one to play or,
 * in cache mode, for starting its download. Detail and play position come from the
 * RoomBottomController. A pick goes to onPositionSelected, or otherwise to
 * PlayerRoomDetailActivity.selectEpisode, and then closes the dialog. Later play changes arrive
 * through invoke and move the highlight. The sort label changes how adapter positions map to
 * episode indexes, and DownloadStatusHolder shows each row's download state.
 */
package com.lanlatra.video.modules.room.dialog

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.download.DownloadManager
import com.lanlatra.video.download.DownloadState
import com.lanlatra.video.download.Task
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules.player.dialog.PlayerDialog
import com.lanlatra.video.modules.player.ext.DownloadStatusBinder
import com.lanlatra.video.modules.player.ext.createDownloadTask
import com.lanlatra.video.modules.player.ext.episodeName
import com.lanlatra.video.modules.player.ext.startDownload
import com.lanlatra.video.modules.player.ext.videoDetailLayoutType
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.widget.RoomBottomController
import com.lanlatra.video.modules_player.R
import com.lanlatra.widget_lib.AnthologyFrameLayout

class AnthologyDialog(
    private val bottomVideoControllerView: RoomBottomController,
    private val cacheMode: Boolean = false,
    onPositionSelected: ((Int) -> Unit)? = null,

) :PlayerDialog(bottomVideoControllerView.context), (Int) -> Unit {

    init {
        setContentView(R.layout.dialog_antholog)
    }

    private val recyclerView: RecyclerView = findViewById(R.id.rv_set)
    private val titleView: TextView = findViewById(R.id.tv_title)
    private val sortView: TextView = findViewById(R.id.tv_sort)
    private val layoutType: Int = bottomVideoControllerView.detail().detail.videoDetailLayoutType

    /**
     * Each call of this lambda makes a new DownloadStatusHolder; bind at the end of
     * onBindViewHolder hands the binder the episode and its row.
     */
    private val holderFactory = DownloadStatusBinder { DownloadStatusHolder() }

    /**
     * When true, adapter positions are read from the end of the episode list; see toRealPosition.
     */
    var ascending: Boolean = false

    init {
        // Layout type 2 uses two columns, every other type five.
        if (layoutType == 2) {
            (recyclerView.layoutManager as GridLayoutManager).spanCount = 2
        } else {
            (recyclerView.layoutManager as GridLayoutManager).spanCount = 5
        }
        if (cacheMode) {
            titleView.text = "缓存"
        }

        ascending = false
        updateSortText()
        // Toggling rebinds every row under the new order and returns to the top, since the old
        // scroll offset now points at other episodes.
        sortView.setOnClickListener {
            ascending = !ascending
            updateSortText()
            adapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Episode index that is highlighted; starts at the controller's playing position.
     */
    private var selectedPos = bottomVideoControllerView.playerPos
    private val adapter = AnthologyAdapter(onPositionSelected).apply {
        setItems(bottomVideoControllerView.detail().lines[0].episodes)
    }

    init {
        // The scroll treats playerPos as an adapter position, which equals the episode index here
        // because ascending is still false.
        recyclerView.adapter = adapter

        (recyclerView.layoutManager as GridLayoutManager).scrollToPositionWithOffset(
            bottomVideoControllerView.playerPos,
            context.getScreenWidth() / 3
        )

        // The sort toggle is shown only for more than one episode; an empty or null list hides it.
        if ((adapter.items?.size ?: 0) > 1) {
            sortView.visibility = View.VISIBLE
        } else {
            sortView.visibility = View.GONE
        }
    }

    private fun updateSortText() {
        sortView.text = if (ascending) "正序" else "倒序"
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun show() {
        super.show()
    }

    /**
     * Lets the dialog itself be passed as an (Int) -> Unit listener for play-position changes.
     */
    override fun invoke(position: Int) {
        onPositionChanged(position)
    }

    fun onPositionChanged(pos: Int) {
        Log.d("TRACE2","PlayerRoomAnthologyDialog:pos:${pos}")
        setSelectedPos(pos)
    }

    private fun setSelectedPos(position: Int) {
        if (selectedPos != position) {
            selectedPos = position
            adapter.notifyDataSetChanged()
        }
    }

    inner class AnthologyAdapter(
        private val onPositionSelected: ((Int) -> Unit)?
    ) : BaseRecyclerViewAdapter<VideoEpisode>() {
        /**
         * The tag holds the episode index from onBindViewHolder, so callers get list order
         * whatever the sort.
         */
        private val clickListener = View.OnClickListener { v ->
            val position = v.tag as Int
            if (onPositionSelected != null) {
                onPositionSelected.invoke(position)
            } else {
                val activity =
                    ActivityUtils.getActivityByContext<PlayerRoomDetailActivity>(context)
                activity.selectEpisode(position)
            }
            dismiss()
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // index is the data index; title numbering, the tag and the selection check all use
            // index, not position.
            val index = toRealPosition(position)
            val item = getItem(index)
            // Layout type 0 labels by number (index 0 gives episodeName(1)), other types by the
            // episode title.
            if (layoutType == 0) {
                holder.setText(R.id.tv_set, episodeName(index + 1))
            } else {
                holder.setText(R.id.tv_set, item.title)
            }
            holder.setTag(R.id.tv_set, index)
            holder.setSelected(R.id.tv_set, index == selectedPos)

            holder.getView<AnthologyFrameLayout>(R.id.fl_anthology).setType(layoutType)

            // In cache mode the whole row builds a download task from the host
            // VideoDetailActivity's detail and current line, starts it and rebinds all rows; no
            // selection callback runs and the dialog stays open.
            if (cacheMode) {
                holder.itemView.setOnClickListener {
                    val activity =
                        ActivityUtils.getActivityByContext<VideoDetailActivity>(context)
                    val detail = activity.videoDetail
                    val task = item.createDownloadTask(
                        detail?.videoName,
                        detail?.detail?.vodPic,
                        detail!!.currentLine
                    )
                    task.startDownload()
                    notifyDataSetChanged()
                }
            } else {
                holder.setOnClickListener(R.id.tv_set, clickListener)
            }

            holderFactory.bind(item, holder)
        }

        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_video_detail_player_set
        }

        /**
         * With ascending set, position counts from the end: for 10 episodes, position 0 gives
         * index 9 and position 9 gives index 0.
         */
        fun toRealPosition(position: Int): Int {
            return if (ascending) {
                dataCount - position - 1
            } else {
                position
            }
        }
    }

    private class DownloadStatusHolder : DownloadManager.Callback, DownloadStatusBinder.Holder {
        private lateinit var viewHolder: BaseViewHolder


        override fun bindTag(tag: Any) {
            viewHolder = tag as BaseViewHolder
        }

        override fun onTaskChanged(task: Task?) {
            // Ignores updates unless the row still carries this holder under the map-holder tag,
            // so a recycled row never shows another episode's state.
            if (viewHolder.itemView.getTag(R.id.tag_download_task_map_holder) != this) {
                return
            }
            // With a task the status icon shows, selected once the task is Completed; with no task
            // it is hidden.
            if (task != null) {
                viewHolder.setVisibility(R.id.iv_download_status, View.VISIBLE)
                viewHolder.setSelected(
                    R.id.iv_download_status,
                    task.state is DownloadState.Completed
                )
            } else {
                viewHolder.setVisibility(R.id.iv_download_status, View.GONE)
            }
        }
    }
}
