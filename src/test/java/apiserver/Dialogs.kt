package apiserver

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

/** Clicks the view showing [text] in the latest dialog (a bottom menu's item). */
fun clickMenu(text: String) {
    val views = ArrayDeque<View>(listOf(ShadowDialog.getLatestDialog().window!!.decorView))
    while (views.isNotEmpty()) {
        val view = views.removeFirst()
        if (view is TextView && view.text.toString() == text) {
            view.performClick()
            return
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { views.addLast(view.getChildAt(it)) }
    }
    throw AssertionError("no menu item $text")
}
