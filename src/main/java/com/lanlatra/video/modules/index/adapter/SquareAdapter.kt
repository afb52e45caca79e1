/*
 * Shows a two-column staggered feed of SquareBean items, where type 1 uses the film layout and any
 * other type uses the comment layout. The layout resource id serves as the view type, and the last
 * adapter position is the load-more footer. onBindItem dispatches to bindFilm or bindComment. Both
 * binders tag their like CheckBox with the bean and share one click listener. That listener edits
 * the bean in place and then reports it through onFilmClick or onCommentClick. The fragment's
 * list-changed listener applies like changes coming back from the detail screens, which are opened
 * with request code 100.
 */
package com.lanlatra.video.modules.index.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.ItemViewType
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.CoverImageView
import com.lanlatra.video.modules.index.bean2.SquareBean
import com.lanlatra.video.modules.index.message.SquareFragment
import com.lanlatra.video.modules_index.R
import com.lanlatra.widget_lib.LabelContainer

/**
 * 朋友圈
 */
class SquareAdapter(private val fragment: SquareFragment) : BaseRecyclerViewAdapter<SquareBean>() {

    /**
     * Invoked after a successful like toggle on a type 1 item; the bean already holds the new
     * likeStatus and likeCount.
     */
    var onFilmClick: ((SquareBean) -> Unit)? = null

    /**
     * Invoked after a successful like toggle on a type 2 item; the bean is already updated.
     */
    var onCommentClick: ((SquareBean) -> Unit)? = null

    /**
     * The CheckBox has already flipped its checked state when this runs, so isChecked is the
     * requested state. The bean comes from the view tag set during bind.
     */
    private val onClickListener = View.OnClickListener { view ->
        view as CheckBox
        // A logged-out user gets the box unchecked and is sent to login; the bean is left
        // untouched.
        if (User.isLogin()) {
            val square = view.tag as SquareBean
            val hasNetwork = NetworkUtils.isNetworkAvailable()
            if (hasNetwork) {
                // likeStatus 1 means liked and 2 means not liked. For example, checking a bean
                // with count 5 gives status 1 and count 6.
                square.likeStatus = if (view.isChecked) 1 else 2
                view.isChecked = square.likeStatus == 1
                if (view.isChecked) {
                    ++square.likeCount
                } else {
                    // Unliking never drives the count below zero, so a count of 0 stays 0.
                    square.likeCount = (square.likeCount - 1).coerceAtLeast(0)
                }
                view.text = square.likeCount.toString() //点赞数
                if (square.type == 1) {
                    onFilmClick?.invoke(square)
                } else if (square.type == 2) {
                    onCommentClick?.invoke(square)
                }
            } else {
                // With no network the box is reset to the bean's stored status, which undoes the
                // user's toggle.
                view.isChecked = square.likeStatus == 1
                context.showToast(R.string.request_network_default_error_msg)
            }
        } else {
            view.isChecked = false
            context.startLogin()
        }
    }

    init {
        // Syncs a like state changed elsewhere for the given square id. The change is applied only
        // when it differs from the stored state, so repeated notifications do not count twice. For
        // example, status 2 with count 3 and checked=true becomes status 1 with count 4.
        fragment.setOnListChangedListener { squareId, checked ->
            if (!items.isNullOrEmpty()) {
                // An unknown id is ignored.
                val originBean = items.firstOrNull { it.id == squareId } ?: return@setOnListChangedListener
                if ((originBean.likeStatus == 1) != checked) {
                    originBean.apply {
                        likeStatus = if (checked) 1 else 2
                        if (likeStatus == 1) {
                            ++likeCount
                        } else {
                            likeCount = (likeCount - 1).coerceAtLeast(0)
                        }
                        // The bean's position is not looked up, so the whole data range is
                        // redrawn.
                        notifyItemRangeChanged(0, dataCount)
                    }

                }
            }
        }
    }

    /**
     * Binds the comment card, whose cover height follows the bean's point aspect ratio.
     */
    private fun bindComment(holder: BaseViewHolder, position: Int, bean: SquareBean) {
        val ivCommentCover = holder.getView<CoverImageView>(R.id.iv_comment_cover)
        // The ratio is y divided by x. For example, x=100 and y=150 give 1.5, and a null point
        // gives 1.31.
        val pointRatio = bean.point?.run {
            this.y.toFloat() / this.x
        } ?: 1.31f
        ivCommentCover.scaleHelper.setRatio(pointRatio)
        val width =ivCommentCover.measuredWidth
        // A width of 0 means the view has not been measured yet, so the image loads without a size
        // override.
        if (width == 0) {
            ivCommentCover.loadImage(bean.cover) {
                centerCrop().placeholder(ivCommentCover.context.placeholderDrawable())
            }
        } else {
            ivCommentCover.loadImage(bean.cover) {
                // A measured width of 400 with ratio 1.31 requests a 400×524 image.
                override(width, (width * pointRatio).toInt()).centerCrop().placeholder(ivCommentCover.context.placeholderDrawable())
            }
        }
        holder.loadImage(R.id.iv_comment_head_img, bean.headImg) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_comment_title, bean.title)
        holder.setText(R.id.tv_vodname, bean.vodName)
        holder.setText(R.id.tv_comment_nickname, bean.nickname)
        // The tag lets the shared onClickListener find this bean.
        holder.setTag(R.id.cb_comment_like, bean)
        holder.getView<CheckBox>(R.id.cb_comment_like).let {
            it.isChecked = bean.likeStatus == 1
            // A zero count shows empty text instead of "0".
            it.text = if (bean.likeCount == 0) "" else bean.likeCount.toString() //点赞
            it.setOnClickListener(onClickListener)
        }
        holder.setOnClickListener(R.id.layout_square_comment) {
            // Opens the comment detail with request code 100, delivered to the fragment.
            ARouter.getInstance()
                .build("/square/video_comment")
                .withInt("comment_id", bean.id)
                .navigation(fragment, 100)
        }
    }

    /**
     * Shows one of three cover frames according to the film count, then fills labels, author info
     * and the like box.
     */
    private fun bindFilm(holder: BaseViewHolder, position: Int, bean: SquareBean) {
        // Null films use the single-cover frame; an empty list shows the default cover in it.
        if (bean.films == null) {
            holder.setVisibility(R.id.fl_film1, View.VISIBLE)
            holder.setVisibility(R.id.fl_film2, View.GONE)
            holder.setVisibility(R.id.fl_film3, View.GONE)
        } else if (bean.films.size <= 1) {
            holder.setVisibility(R.id.fl_film1, View.VISIBLE)
            holder.setVisibility(R.id.fl_film2, View.GONE)
            holder.setVisibility(R.id.fl_film3, View.GONE)
            if (bean.films.size == 0) {
                holder.getView<ImageView>(R.id.iv_cover1).let {
                    // The default empty cover is centered without cropping.
                    it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    it.setImageResource(R.drawable.ic_default_cover_empty)
                }
            } else {

                holder.loadImage(R.id.iv_cover1, bean.films[0]) {
                    centerCrop()
                    placeholder(context.placeholderDrawable())
                }
            }
        } else if (bean.films.size == 2) {
            holder.setVisibility(R.id.fl_film1, View.GONE)
            holder.setVisibility(R.id.fl_film2, View.VISIBLE)
            holder.setVisibility(R.id.fl_film3, View.GONE)
            holder.loadImage(R.id.iv_cover4, bean.films[0]) {
                centerCrop()
                placeholder(context.placeholderDrawable())
            }
            holder.loadImage(R.id.iv_cover5, bean.films[1]) {
                centerCrop()
                placeholder(context.placeholderDrawable())
            }
        } else {
            holder.setVisibility(R.id.fl_film1, View.GONE)
            holder.setVisibility(R.id.fl_film2, View.GONE)
            holder.setVisibility(R.id.fl_film3, View.VISIBLE)
            holder.loadImage(R.id.iv_cover7, bean.films[0]) {
                centerCrop()
                placeholder(context.placeholderDrawable())
            }
            holder.loadImage(R.id.iv_cover8, bean.films[1]) {
                centerCrop()
                placeholder(context.placeholderDrawable())
            }
            holder.loadImage(R.id.iv_cover9, bean.films[2]) {
                centerCrop()
                placeholder(context.placeholderDrawable())
            }
        }
        if (bean.labels.isNullOrEmpty()) {
            holder.setVisibility(R.id.ll_label, View.GONE)
        } else {
            holder.setVisibility(R.id.ll_label, View.VISIBLE)
            val labels = bean.labels
            // Up to three labels are shown. Unused label views are cleared to empty text and lose
            // the new-line flag, while used label views after the first are marked to start a new
            // line.
            when (labels.size) {
                1 -> {
                    setLabelNewLine(holder, R.id.tv_label2, false)
                    setLabelNewLine(holder, R.id.tv_label3, false)
                    holder.setText(R.id.tv_label1, labels[0])
                    holder.setText(R.id.tv_label2, "")
                    holder.setText(R.id.tv_label3, "")
                }
                2 -> {
                    setLabelNewLine(holder, R.id.tv_label2, true)
                    setLabelNewLine(holder, R.id.tv_label3, false)
                    holder.setText(R.id.tv_label1, labels[0])
                    holder.setText(R.id.tv_label2, labels[1])
                    holder.setText(R.id.tv_label3, "")
                }
                else -> {
                    setLabelNewLine(holder, R.id.tv_label2, true)
                    setLabelNewLine(holder, R.id.tv_label3, true)
                    holder.setText(R.id.tv_label1, labels[0])
                    holder.setText(R.id.tv_label2, labels[1])
                    holder.setText(R.id.tv_label3, labels[2])
                }
            }
        }
        holder.loadImage(R.id.iv_head_img, bean.headImg) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_title, bean.title)
        holder.setText(R.id.tv_nickname, bean.nickname)
        holder.setTag(R.id.cb_like, bean)
        holder.getView<CheckBox>(R.id.cb_like).let {
            it.isChecked = bean.likeStatus == 1
            it.text = if (bean.likeCount == 0) "" else bean.likeCount.toString() //点赞数
            it.setOnClickListener(onClickListener)
        }
        holder.setOnClickListener(R.id.layout_square_film) {
            // Opens the film detail with the film id and its user id, using request code 100.
            ARouter.getInstance()
                .build("/user/me_film_detail")
                .withInt("film_id", bean.id)
                .withInt("user_id", bean.userId)
                .navigation(fragment, 100)
        }
    }

    /**
     * The view's layout params must be LabelContainer.LayoutParams, or the cast throws. Only the
     * flag is set here.
     */
    private fun setLabelNewLine(holder: BaseViewHolder, view: Int, isNewLine: Boolean) {
        val layoutParams = holder.getView<View>(view).layoutParams as LabelContainer.LayoutParams
        layoutParams.isNewLine = isNewLine
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: SquareBean) {
        // The view type is the layout id from getItemViewType, so it is compared to layout
        // resources directly.
        if (holder.itemViewType == R.layout.item_square_film) {
            bindFilm(holder, position, item)
        } else if (holder.itemViewType == R.layout.item_square_comment) {
            bindComment(holder, position, item)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // The load-more footer spans both columns.
        if (holder.itemViewType == ItemViewType.LOAD_MORE.type) {
            (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
        } else {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // An even span index is the left column. Giving it 9.5dp outside and 2.5dp inside, and
            // mirroring that on the right, leaves 5dp between the columns.
            if (layoutParams.spanIndex % 2 == 0) {
                layoutParams.leftMargin = context.dpToPx(9.5f)
                layoutParams.rightMargin = context.dpToPx(2.5f)
            } else {
                layoutParams.leftMargin = context.dpToPx(2.5f)
                layoutParams.rightMargin = context.dpToPx(9.5f)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer, so items are read only at the positions before
        // it.
        if (position == itemCount - 1) {
            return ItemViewType.LOAD_MORE.type
        }
        // Type 1 maps to the film card, and any other type falls back to the comment card.
        if (items[position].type == 1) {
            return R.layout.item_square_film
        }
        return R.layout.item_square_comment
    }
}
