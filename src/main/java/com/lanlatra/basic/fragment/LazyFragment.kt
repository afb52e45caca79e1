/*
 * Subclassing this makes BaseFragment treat onResume, not pager hints, as visibility.
 */
package com.lanlatra.basic.fragment

import androidx.annotation.LayoutRes

/**
 * 标记使 Fragment 启动懒加载
 */
abstract class LazyFragment : BaseFragment {

  constructor() : super()

  constructor(@LayoutRes layoutId: Int) : super(layoutId)
}
