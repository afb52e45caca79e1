package com.lanlatra.video.modules.user.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 帮助条目折叠的正文。
 */
class HelpContentTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs)
