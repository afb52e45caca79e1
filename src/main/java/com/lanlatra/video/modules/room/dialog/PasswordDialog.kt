/*
 * Asks for a room password in a confirm-styled dialog with a code box, keeping the keyboard up.
 * Callers chain the setters for the title and button actions, read the entry with getInputContent
 * and report the outcome with setCodeState.
 */
package com.lanlatra.video.modules.room.dialog

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lanlatra.basic.R.attr
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.util.ContextUtils
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.video.modules.room.widget.PasswordCodeBox
import com.lanlatra.video.modules_player.R
import app.view.bind.ext.bindView

class PasswordDialog(context: Context) : BaseDialog(
    ContextUtils.getThemeContext(context, attr.theme_confirmDialogStyle)
) {
    /**
     * The content view must be set before the view lookups below, and init blocks and property
     * initializers run in declaration order.
     */
    init {
        setContentView(R.layout.dialog_player_room_pass_word)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private val mPasswordCodeBox: PasswordCodeBox by bindView(R.id.pd_box)

    init {
        // Brings up the keyboard on the code box's input as soon as the dialog is built.
        KeyboardUtil.showSoftInput(mPasswordCodeBox.codeInput)
    }

    private val titleLabel: TextView by bindView(R.id.tv_title)

    private val confirmButton: TextView = findViewById(R.id.tv_yes)
    private val cancelButton: SimpleTextView = findViewById(R.id.tv_no)

    fun setCancelClickListener(onClickListener: View.OnClickListener): PasswordDialog {
        cancelButton.setOnClickListener(onClickListener)
        return this
    }

    fun setConfirmClickListener(onClickListener: View.OnClickListener): PasswordDialog {
        confirmButton.setOnClickListener(onClickListener)
        return this
    }

    fun setDialogTitle(title: CharSequence): PasswordDialog {
        titleLabel.text = title
        return this
    }

    fun getInputContent(): String {
        // Gives an empty string when the box has no content, never null.
        return mPasswordCodeBox.inputContent ?: ""
    }

    fun setCodeState(success: Boolean, content: String) {
        mPasswordCodeBox.showTip(success, content)
    }
}
