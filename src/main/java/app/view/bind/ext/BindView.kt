/*
 * Each bindView returns a lazy delegate that calls findViewById on the first read and reuses that
 * result afterwards; mode NONE takes no lock, so keep reads on one thread.
 */
package app.view.bind.ext

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes

/*
 * 控件绑定委托：第一次读取属性时才 findViewById，之后复用。
 */

fun <V : View> Activity.bindView(@IdRes id: Int): Lazy<V> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> Dialog.bindView(@IdRes id: Int): Lazy<V> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

fun <V : View> View.bindView(@IdRes id: Int): Lazy<V> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }
