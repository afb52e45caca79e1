package com.lanlatra.video.modules.index.message

import androidx.annotation.LayoutRes
import com.lanlatra.basic.fragment.LazyFragment

/**
 * 首页各标签页的基类：页面第一次显示时加载。
 */
abstract class BaseMessageFragment(@LayoutRes layoutId: Int) : LazyFragment(layoutId)
