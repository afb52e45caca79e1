/*
 * Edits a recommendation text in a panel that comes up with the keyboard. It starts with the given
 * content and the cursor at the end. A counter shows the typed length out of 48. Confirm passes
 * the trimmed text to onConfirmListener, then hides the keyboard and closes. The close button only
 * hides the keyboard and closes.
 */
package com.lanlatra.video.filmlist

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanlatra.basic.util.setSelectionEnd
import com.lanlatra.basic.widget.CommonSimpleTextView
import com.lanlatra.video.modules_user.R
import kotlin.text.trim

/**
 * 片单编辑推荐理由
 */
class EditRecommendDialog(context: Context, content: String?) : BaseInputDialog(context) {
    /** 最大字数 */
    private val maxLength = 48

    /** 内容 */
    private val etContent: EditText

    private val tvConfirm: CommonSimpleTextView

    private val ivClose: ImageView

    private val tvLimit: TextView

    /**
     * No anchor view is given to the base input dialog.
     */
    override val anchorView: View?
        get() = null

    /**
     * Hands the edit text to the base dialog for its keyboard handling.
     */
    override val etContentView: EditText?
        get() = etContent

    /** 输入的内容 */
    private var text: String? = null

    /** 确定回调 */
    var onConfirmListener: ((String) -> Unit)? = null

    init {
        // Zero turns off window animations for this dialog.
        window!!.setWindowAnimations(0)
        // Adjust-pan moves the window up instead of resizing it when the keyboard opens.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.dialog_add_film_recommend_edit)
        etContent = findViewById(R.id.et_content)
        tvConfirm = findViewById(R.id.tv_confirm)
        ivClose = findViewById(R.id.iv_close_dialog)
        tvLimit = findViewById(R.id.tv_limt)


        etContent.setText(content)
        // Puts the cursor after the prefilled text so typing continues at the end.
        etContent.setSelectionEnd()

        tvConfirm.setOnClickListener { onConfirmClick() }
        ivClose.setOnClickListener { onCloseClick() }

        // onTextChanged keeps the latest text and afterTextChanged writes its length, e.g. 12
        // characters give "12/48".
        etContent.addTextChangedListener(object : TextWatcher {
            private var lastText: CharSequence = ""

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                tvLimit.text = "${lastText.length}/$maxLength"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lastText = s
            }

        })
    }

    /**
     * Trims before reporting, e.g. "  good  " becomes "good"; the listener runs before the dialog
     * is dismissed.
     */
    private fun onConfirmClick() {
        text = etContent.text.toString().trim()
        onConfirmListener?.invoke(text ?: "")
        hideKeyboard()
        dismiss()
    }

    /**
     * Closes without calling onConfirmListener, so the edit is dropped.
     */
    private fun onCloseClick() {
        hideKeyboard()
        dismiss()
    }

}
