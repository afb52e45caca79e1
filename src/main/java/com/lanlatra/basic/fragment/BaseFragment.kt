/*
 * Base fragment that keeps its root view across view recreations, shows loading and error states,
 * and runs one deferred load (onLazyLoad) once the view exists and the fragment is visible.
 * onCreateView builds the root only when needed and marks needsInit. It then loads at once after a
 * state restore, or otherwise defers to lazyLoadIfNeeded. Plain fragments take visibility from
 * setUserVisibleHint; LazyFragment subclasses take it from onResume. Loading UI goes to the root
 * when that root is a StatusLayout, and otherwise to a StatusDelegate attached to rootGroup.
 */
package com.lanlatra.basic.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lanlatra.basic.status.StatusDelegate
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.basic.mvp.LoadView
import com.lanlatra.basic.util.LifeHandler
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.widget.StatusLayout

abstract class BaseFragment : Fragment, LoadView, ContextOwner {
  
  private var rootView: View? = null
  /**
   * Set by shareRootView when it adopts another fragment's view, so that onCreateView reruns its
   * setup on that view.
   */
  private var needsRebuild: Boolean = false

  private var statusLayout: StatusLayout? = null
  private var dataLoaded = false
  /**
   * True from building a root in onCreateView until the first onLazyLoad; this keeps
   * lazyLoadIfNeeded from loading twice.
   */
  private var needsInit = false
  private var hideRootView = false
  // A plain fragment counts as visible until a pager hints otherwise; LazyFragment waits for onResume.
  private var userVisible = this !is LazyFragment
  protected open fun shouldHideRootView(): Boolean = hideRootView
  val rootViewOrNull: View? get() = rootView

  // The root view itself when it is a FrameLayout, otherwise its parent
  private val rootGroup: ViewGroup
    get() = rootView as? FrameLayout ?: rootView?.parent as ViewGroup

  /**
   * The resolvers are lambdas, so the root view is looked up when the delegate calls them, not
   * here at construction while rootView is still null.
   */
  private val stateHelper = StatusDelegate(
    statusView = null,
    host = this,
    containerResolver = { rootGroup },
    fullCoverResolver = { this.isLazyEnabled() && requireRootView() is FrameLayout }
  )

  override fun onLoadError(error: Throwable?, data: Any?) {
    statusLayout?.showError(data)
  }

  /**
   * A StatusLayout root handles its own loading state; otherwise the delegate shows it over
   * rootGroup.
   */
  override fun showLoading(data: Any?) {
    if (statusLayout != null) {
      statusLayout?.showLoading()
    } else {
      stateHelper.showLoading(data)
    }
  }

  override fun hideLoading(data: Any?) {
    if (statusLayout != null) {
      statusLayout?.showContent()
    } else {
      stateHelper.hideLoading()
    }
  }

  protected open fun isLazyEnabled(): Boolean {
    return lazyEnabled
  }

  @CallSuper
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // LazyFragment ignores pager hints and becomes visible only in onResume.
    if (this is LazyFragment) {
      return
    }
    this.userVisible = isVisibleToUser
    if (isVisibleToUser) {
      lazyLoadIfNeeded()
    }
  }

  override fun onDestroy() {
    destroyed = true
    super.onDestroy()
  }

  override fun onLoadStart(data: Any?) {
    showLoading(data)
  }

  override fun getLifecycleTarget(): Any {
    return this
  }

  protected val isDataLoaded: Boolean get() = dataLoaded
  protected val isViewCreated: Boolean get() = viewCreated
  open fun onViewCreated() {}
  protected open fun onRootViewCreated() {}

  private var destroyed = false
  protected val isFragmentDestroyed: Boolean
    get() = destroyed

  protected open fun onLazyLoad() {
  }

  private var viewCreated = false

  val visibleRect: Rect? = null

  protected fun lazyLoadIfNeeded() {
    // Needs both a freshly built root and visibility; for example, a pager page created off-screen
    // waits until its hint turns true.
    if (!needsInit || !userVisible) {
      return
    }
    if (shouldHideRootView()) {
      requireRootView().visibility = View.VISIBLE
    }
    onLazyLoad()
    dataLoaded = true
    needsInit = false
  }

  private val lazyEnabled = true

  override fun onResume() {
    super.onResume()
    // Only the first resume triggers loading; later resumes find userVisible already true.
    if (this is LazyFragment) {
      if (!userVisible) {
        userVisible = true
        lazyLoadIfNeeded()
      }
    }
  }

  constructor() : super()

  constructor(@LayoutRes layoutId: Int) : super(layoutId)

  protected open fun createRootView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? = null

  val hostActivity: FragmentActivity
    get() = requireActivity()

  override fun getContext(): Context {
    return super.getContext()!!
  }

  init {
    LifeHandler(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // A restored state forces a rebuild even with a cached root. Otherwise a cached root is reused
    // without resetting needsInit, so a fragment that already loaded does not load again.
    if (needsRebuild || rootView == null || savedInstanceState != null) {
      this.needsRebuild = false
      this.needsInit = true
      // Keeps an existing root first, then the view from the layoutId constructor via super, then
      // the subclass hook.
      rootView = rootView ?: super.onCreateView(inflater, container, savedInstanceState)
      ?: createRootView(
        inflater, container, savedInstanceState
      )
      statusLayout = rootView as? StatusLayout
      if (shouldHideRootView() && rootView != null) {
        rootView!!.visibility = View.GONE
      }
      onRootViewCreated()
    }
    viewCreated = true
    onViewCreated()

    // After a restore the load runs right away, whatever the visibility.
    if (savedInstanceState != null) {
      if (shouldHideRootView()) {
        requireRootView().visibility = View.VISIBLE
      }
      onLazyLoad()
      dataLoaded = true
      needsInit = false
    } else {
      lazyLoadIfNeeded()
    }
    return rootView
  }

  fun requireRootView(): View {
    return rootView!!
  }

  fun <V : View> findView(@IdRes id: Int): V {
    return requireRootView().findViewById<V>(id)
  }

  open fun applyStatusBarPadding() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      val statusBarHeight: Int = StatusBarUtil.getStatusBarHeight(activity)
      requireRootView().setPadding(
        requireRootView().paddingLeft,
        requireRootView().paddingTop + statusBarHeight,
        requireRootView().paddingRight,
        requireRootView().paddingBottom
      )
    }
  }

  protected fun setChildClickListener(@IdRes id: Int, listener: View.OnClickListener) {
    requireRootView().findViewById<View>(id).setOnClickListener(listener)
  }

  open fun shareRootView(fragment: BaseFragment) {
    // Detaches the other fragment's root from its parent, because a view can have only one parent.
    // It then flags a rebuild so onCreateView reinitializes the view.
    val sharedView = fragment.rootView
    if (sharedView != null) {
      // 解绑父布局依赖关系
      val parent = sharedView.parent
      if (parent is ViewGroup) {
        parent.removeView(sharedView)
      }
      this.rootView = fragment.rootView
      this.needsRebuild = true
    }
  }
}
