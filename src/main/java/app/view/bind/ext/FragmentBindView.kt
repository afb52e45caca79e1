/*
 * Lazily finds a view under the fragment's root on the first read, using
 * BaseFragment.requireRootView when the fragment is one and requireView otherwise.
 */
package app.view.bind.ext

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.lanlatra.basic.fragment.BaseFragment

/** Fragment 的控件在 onRootViewCreated 里就会被读取，那时 getView() 还为空，所以从根布局查找 */
fun <V : View> Fragment.bindView(@IdRes id: Int): Lazy<V> =
    lazy(LazyThreadSafetyMode.NONE) {
        val root = (this as? BaseFragment)?.requireRootView() ?: requireView()
        root.findViewById<V>(id)
    }
