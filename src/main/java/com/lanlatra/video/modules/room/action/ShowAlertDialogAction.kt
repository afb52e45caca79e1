/*
 * Shows a single-button, non-cancelable alert on an activity and finishes that activity once the
 * button is tapped.
 */
package com.lanlatra.video.modules.room.action

import android.app.Activity
import android.view.View
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.util.ActionExecutor

class ShowAlertDialogAction : ActionExecutor {
  override fun execute(vararg args: Any) {
    // Callers must pass the Activity first and its ShowAlertDialogActionArg second; any other
    // shape fails with a cast or index exception.
    val activity = args[0] as Activity
    val arg = args[1] as ShowAlertDialogActionArg
    showAlert(activity, arg)
  }

  private fun showAlert(activity: Activity, arg: ShowAlertDialogActionArg) {
    // A dialog cannot be shown on a finishing or destroyed activity, so nothing happens then.
    if (activity.isFinishing || activity.isDestroyed) return
    // 显示公共弹框
    val messageDialog = CommonDialog(activity).apply {
      setContent(null)
      setTitle(arg.title)
      setNegativeText(null)
      setPositiveText(arg.buttonText ?: "我知道了")
      setCancelable(false)
      setOnPositiveClickListener { onConfirmClicked(this, activity, it) }
    }
    if (!messageDialog.isShowing) {
      messageDialog.show()
    }
  }

  private fun onConfirmClicked(dialog: CommonDialog, activity: Activity, view: View) {
    dialog.dismiss()
    activity.finish()
  }
}
