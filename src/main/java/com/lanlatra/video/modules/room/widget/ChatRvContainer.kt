/*
 * Keeps space_input exactly as tall as ll_input. After each measure, if the two heights differ, it
 * sets the space's layout height and measures again, so the new height takes effect in the same
 * pass.
 */
package com.lanlatra.video.modules.room.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanlatra.basic.util.setLayoutHeight
import com.lanlatra.video.modules_player.R
import app.view.bind.ext.bindView

class ChatRvContainer constructor(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Resolved lazily by id; nothing is looked up until the first onMeasure reads the views.
     */
    private val llInputLazy = bindView<View>(R.id.ll_input)
    private val spInputLazy = bindView<View>(R.id.space_input)

    private val mLlInput by llInputLazy
    private val mSpInput by spInputLazy

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isInEditMode) {
            return
        }
        val inputHeight = mLlInput.measuredHeight
        // The second measure runs only when the heights differ, so a steady layout costs one pass.
        if (mSpInput.measuredHeight != inputHeight) {
            mSpInput.setLayoutHeight(inputHeight)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
