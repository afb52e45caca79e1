/*
 * Builds the comment report bottom menu and formats like counts. createReportDialog adds a grey,
 * non-clickable title row, then four report reasons with integer ids 1 to 4, and returns the
 * dialog without showing it.
 */
package com.lanlatra.video.modules.player.utils

import android.content.Context
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.util.spToPx

/**
 * 评论的举报菜单与点赞数显示
 */
object ReportDialogUtils {

  /**
   * 创建举报菜单弹窗
   */
  fun createReportDialog(context: Context): BottomMenuDialog {
    val dialog = BottomMenuDialog(context)

    val title = BottomMenuDialog.Item()
    title.setText(com.lanlatra.video.modules_player.R.string.report)
    title.setTextColorRes(com.lanlatra.video.modules_player.R.color.colorSubText2)
    title.setClickable(false)
    dialog.addItem(title)

    // Converted once from 17sp to pixels and shared by every reason row.
    val textSizeSp = dialog.context.spToPx(17f)
    val reportItems = listOf(
      1 to "广告诈骗",
      2 to "政治敏感",
      3 to "色情暴力",
      4 to "其他"
    )
    reportItems.forEach { (id, text) ->
      val item = BottomMenuDialog.Item()
      item.setId(id)
      item.setText(text)
      item.setTextSize(textSizeSp)
      dialog.addItem(item)
    }

    return dialog
  }

  /**
   * 格式化点赞次数显示
   */
  fun formatLikeCount(count: Int): String {
    // Zero or negative counts show the placeholder, so 0 gives "赞" and 12 gives "12".
    return if (count <= 0) "赞" else count.toString()
  }
}
