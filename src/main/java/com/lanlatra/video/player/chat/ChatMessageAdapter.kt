/*
 * Renders chat messages as text bubbles whose look depends on the message type. onBindItem picks a
 * branch for types 0 to 3. Each branch gives ll_layout a new rounded background with a 9dp radius
 * and builds the text in tv_content, mixing plain text, colored spans and, for type 3, a drawn
 * role tag. Any other type value hits no branch, so neither view is set for that row.
 */
package com.lanlatra.video.player.chat

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.drawable.RoundRectDrawable
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.getColorCompat
import com.lanlatra.basic.util.spToPx
import com.lanlatra.basic.widget.CommonLinearLayout
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.span.RoleTagDrawable
import com.lanlatra.video.player.span.RoleTagSpan

class ChatMessageAdapter : BaseRecyclerViewAdapter<VideoChatMessage>() {

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_video_chat
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: VideoChatMessage) {
        val type = item.type
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val llLayout = holder.getView<CommonLinearLayout>(R.id.ll_layout)
        when (type) {
            // Type 0 is plain content on a light translucent bubble, with no nickname.
            0 ->  {
                val drawable = RoundRectDrawable()
                drawable.setColor(context.getColorCompat(R.color.colorWhiteAlpha23))
                drawable.setRadius(context.dpToPxF(9f))
                llLayout.background = drawable
                tvContent.text = item.content
            }
            // Type 1 puts the nickname directly before the content, with no separator between
            // them.
            1 -> {
                val drawable = RoundRectDrawable()
                drawable.setColor(context.getColorCompat(R.color.colorWhiteAlpha23))
                drawable.setRadius(context.dpToPxF(9f))
                llLayout.background = drawable
                DrawableCompat.setTint(llLayout.background, context.getColorCompat(R.color.colorWhiteAlpha23))
                val nickName = item.nickName.toString()
                val content = item.content
                val spannableStringBuilder = SpannableStringBuilder()
                    .append(nickName)
                    .append(content)
                // Only the content part is colored here. For nickName "Tom" and content "hi" the
                // span runs from 3 to 5, and the nickname keeps the view's own color.
                spannableStringBuilder.setSpan(ForegroundColorSpan(tvContent.context.getColorCompat(R.color.colorDefaultSubText)), nickName.length, nickName.length + content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.text = spannableStringBuilder
            }
            // Type 2 uses a darker bubble and puts the nickname and a full-width colon before the
            // content.
            2 -> {
                val drawable = RoundRectDrawable()
                drawable.setColor(context.getColorCompat(R.color.colorBlackAlphaCC))
                drawable.setRadius(context.dpToPxF(9f))
                llLayout.background = drawable
                val nickname = "${item.nickName}："
                val content = item.content
                val spannableStringBuilder = SpannableStringBuilder()
                    .append(nickname)
                    .append(content)
                // Here the colored span covers the nickname and colon instead. "Tom：" gives a span
                // from 0 to 4, and the content after it stays in the view's own color.
                spannableStringBuilder.setSpan(ForegroundColorSpan(tvContent.context.getColorCompat(R.color.colorDefaultSubText)) ,0, nickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.text = spannableStringBuilder
            }
            3 -> {
                // 带房主标签的消息
                val drawable = RoundRectDrawable()
                drawable.setColor(context.getColorCompat(R.color.colorBlackAlphaCC))
                drawable.setRadius(context.dpToPxF(9f))
                llLayout.background = drawable
                // The spaces around the tag text fall inside the span range, so the tag takes 4
                // characters.
                val roomMasterTag = " 房主 "
                // The leading space keeps the nickname apart from the drawn tag.
                val nickname = " ${item.nickName}："
                val content = item.content

                val textColor: Int = tvContent.context.getColorCompat(R.color.colorMainForeground)
                val backgroundColor: Int = tvContent.context.getColorCompat(R.color.colorWhite)
                val textSize: Float = tvContent.context.spToPx(10f)
                val cornerRadius: Float = tvContent.context.dpToPxF(1.5f)
                // A new tag drawable is built on each bind, sized from 10sp text and a 1.5dp
                // corner radius, with foreground-colored text on white.
                val tagDrawable = RoleTagDrawable(textColor, roomMasterTag, backgroundColor, textSize, cornerRadius)
                val spannableStringBuilder = SpannableStringBuilder()
                    .append(roomMasterTag)
                    .append(nickname)
                    .append(content)
                // The tag characters at 0 to 4 go to RoleTagSpan, and the nickname color starts
                // right after them. For nickName "Tom" the nickname " Tom：" spans 4 to 9, and the
                // content after it stays uncolored.
                spannableStringBuilder.setSpan(RoleTagSpan(tagDrawable), 0, roomMasterTag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(ForegroundColorSpan(tvContent.context.getColorCompat(R.color.colorDefaultSubText)) ,roomMasterTag.length, roomMasterTag.length + nickname.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvContent.text = spannableStringBuilder
            }
        }
    }
}
