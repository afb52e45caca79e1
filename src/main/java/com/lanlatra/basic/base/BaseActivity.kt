/*
 * Base Activity that makes the status bar transparent and edge-to-edge, installs the skin inflater
 * on the AppCompat delegate, chooses the content layout, and routes loading and error state to a
 * StatusLayout or a StatusDelegate. onCreate runs in a fixed order: window flags, superOnCreate,
 * status bar background removal, initBeforeContent, setContentView, StatusLayout lookup,
 * onInitContent, then presenter detach and attach. onLoadStart sets loadingActive, which blocks
 * back presses until hideLoading or onLoadError clears it. Posted actions go through a LifeHandler
 * bound to this activity, and permission results come back through onPermissionResult.
 */
package com.lanlatra.basic.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegateImplExt
import androidx.appcompat.app.MoreLayoutInflater
import androidx.core.app.ActivityCompat
import cn.fxlcy.skin2.SkinManager
import com.lanlatra.basic.status.StatusDelegate
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.basic.mvp.LoadView
import com.lanlatra.basic.presenter.Presenter
import com.lanlatra.basic.util.LifeHandler
import com.lanlatra.basic.util.PermissionUtils
import com.lanlatra.basic.widget.StatusLayout

/**
 *
 * Activity基础类
 *
 */
abstract class BaseActivity @JvmOverloads constructor(
    private val contentLayoutId: Int = 0
) : AppCompatActivity(), LoadView, ContextOwner {

    /**
     * When false, installSkinInflater leaves the delegate's inflater as it is.
     */
    open val isSkinEnabled: Boolean = true

    interface BackPressInterceptor {
        fun onBackPressed(): Boolean
    }

    private var needNightModeSwitch: Boolean = false

    /**
     * 点击返回时，可以代理这个view的点击事件
     */
    open var backPressView: View? = null

    private var delegate: AppCompatDelegate? = null

    var insets: Rect? = null
        private set

    // Activity has a hidden final isResumed(); the getter gets its own JVM name
    @get:JvmName("isActivityResumed")
    val isResumed: Boolean
        get() = resumed

    /**
     * The content view and the enabled flag are passed as lambdas, so they are read when the
     * delegate needs them rather than while this field is built, before the window exists.
     */
    private val statusDelegate = StatusDelegate(null, this, { contentView }, { isStatusEnabled })

    private var statusLayout: com.lanlatra.basic.widget.StatusLayout? = null

    /**
     * Set true before super.onResume and false before super.onPause, so code run from those super
     * calls already sees the new state.
     */
    private var resumed = false

    private var loadingActive = false

    /**
     * Lazy because the window is needed first; the android.R.id.content container is cached, and
     * it stays the same container across later setContentView calls.
     */
    val contentView: ViewGroup by lazy { findViewById<ViewGroup>(android.R.id.content) }

    private val lifeHandler = LifeHandler(this)

    protected open val isStatusEnabled: Boolean = true

    /**
     * 是否使用状态栏半透明+沉浸
     */
    protected open fun isStatusBarTransparent(): Boolean = true

    open fun getLayoutResId(): Int = 0

    open fun post(action: Runnable): Boolean = lifeHandler.postAction(action)

    open fun postDelayed(action: Runnable, delayMillis: Long): Boolean = lifeHandler.postActionDelayed(action, delayMillis)

    open fun removeCallbacks(action: Runnable): Boolean = lifeHandler.removeAction(action)

    override fun getContext(): Context = this

    override fun showLoading(why: Any?) {
        // When statusLayout is null, the StatusDelegate shows the loading state instead.
        statusLayout?.showLoading() ?: statusDelegate.showLoading(why)
    }

    override fun hideLoading(why: Any?) {
        statusLayout?.showContent() ?: statusDelegate.hideLoading()
        // The flag is cleared here but not set in showLoading; onLoadStart sets it after calling
        // showLoading.
        loadingActive = false
    }

    protected fun bindBackPressView(id: Int) {
        val view = findViewById<View>(id)
        view.setOnClickListener { onBackPressed() }
        backPressView = view
    }

    /**
     * 安装皮肤工厂
     *
     * @param inflater 布局工厂
     */
    protected open fun installSkinInflater(inflater: MoreLayoutInflater) {
        if (isSkinEnabled) {
            SkinManager.getInstance().install(inflater)
        }
    }

    protected fun setOnClickListenerById(id: Int, listener: View.OnClickListener) {
        findViewById<View>(id).setOnClickListener(listener)
    }

    protected open fun onPermissionResult(
        permissions: Array<out String>,
        grantResults: IntArray, granted: Boolean,
        requestCode: Int
    ) {

    }

    fun requestPermissions(permissions: Array<out String>): Boolean {
        // Uses the shared request code 1000. Returns true when a request was sent and false when
        // every permission is already held.
        return requestPermissionsIfNeeded(permissions, REQUEST_CODE_REQUIRE_PERMISSIONS)
    }

    fun requestPermissionsIfNeeded(permissions: Array<out String>, requestCode: Int): Boolean {
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
            return true
        }
        return false
    }

    /**
     * 加载中时不响应返回
     */
    override fun onBackPressed() {
        // While loadingActive is set, the press is swallowed. This also applies to clicks on a
        // view bound with bindBackPressView, because they call onBackPressed.
        if (!loadingActive) {
            super.onBackPressed()
        }
    }

    @SuppressLint("PrivateApi", "MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        if (isStatusBarTransparent()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // Lets content draw behind the status bar while keeping insets stable. Together
                // with the transparent colour below, this gives the edge-to-edge look.
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        savedInstanceState?.getBoolean("needNightModeSwitch")

        // Routed through superOnCreate so subclasses can wrap the super call; the MissingSuperCall
        // warning is suppressed because the call happens there.
        superOnCreate(savedInstanceState)

        if (isStatusBarTransparent()) {
            hideStatusBarBackground()
        }
        initBeforeContent()
        // getLayoutResId() wins over the constructor id; when both are 0 no content view is set and
        // onInitContent must build it.
        var layoutId = getLayoutResId()
        // Example: if getLayoutResId returns 0 and the constructor was given a layout id L, then L
        // is inflated.
        if (layoutId == 0) {
            layoutId = contentLayoutId
        }
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        // Only a StatusLayout that is the first direct child of android.R.id.content is found.
        // Otherwise loading goes through statusDelegate, and onLoadError shows nothing.
        statusLayout = contentView.getChildAt(0) as? StatusLayout
        onInitContent(savedInstanceState)
        // Both calls do nothing when getLifecycleTarget returns this activity, which is the
        // default here; only a separate Presenter target is detached and then attached.
        detachPresenter()
        attachPresenter()
    }

    override fun shouldUpRecreateTask(targetIntent: Intent?): Boolean {
        return super.shouldUpRecreateTask(targetIntent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (needNightModeSwitch) {
            outState.putBoolean("needNightModeSwitch", needNightModeSwitch)
        }
    }

    final override fun getDelegate(): AppCompatDelegate {
        // The delegate is created once and cached. The skin inflater is installed only when the
        // delegate implements MoreLayoutInflater, and before the delegate is stored.
        return delegate ?: createDelegate().also {
            (it as? MoreLayoutInflater)?.run {
                installSkinInflater(this)
            }
            delegate = it
        }
    }

    protected open fun createDelegate(): AppCompatDelegate {
        return AppCompatDelegateImplExt(this, this)
    }

    /**
     * 清除窗口背景
     */
    fun clearWindowBackground() {
        window.setBackgroundDrawable(null)
    }

    override fun onResume() {
        resumed = true
        super.onResume()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    protected open fun superOnCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    protected open fun onInitContent(savedInstanceState: Bundle?) {
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        statusDelegate.onTrimMemory(level)
    }

    /**
     * 调用 super.onCreate() 之后、设置布局之前的初始化
     */
    protected open fun initBeforeContent() {
    }

    override fun onLoadStart(why: Any?) {
        // showLoading runs first, then back presses are blocked until hideLoading or onLoadError.
        showLoading(why)
        loadingActive = true
    }

    override fun onLoadError(error: Throwable?, why: Any?) {
        // Without a StatusLayout no error view is shown, but the back-press block is still lifted.
        statusLayout?.showError(why)
        loadingActive = false
    }

    override fun getLifecycleTarget(): Any = this

    /**
     * 隐藏状态栏背景
     */
    open fun hideStatusBarBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posted to the decor view so it runs after the window has added its
            // statusBarBackground view. Removing that view from its parent stops a bar colour
            // being drawn over the content.
            window.decorView.post {
                val insetsView: View? = findViewById(android.R.id.statusBarBackground)
                insetsView?.run {
                    ((this.parent as? ViewGroup)?.removeView(this))
                }
            }
        }
    }

    protected open fun detachPresenter() {
        val lifecycleTarget = lifecycleTarget
        if (lifecycleTarget is Presenter && lifecycleTarget != this) {
            lifecycleTarget.detach()
        }
    }

    open fun attachPresenter() {
        val lifecycleTarget = lifecycleTarget
        if (lifecycleTarget is Presenter && lifecycleTarget != this) {
            lifecycleTarget.attach()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array returns here and never reaches onPermissionResult.
        if (grantResults.isEmpty()) return
        onPermissionResult(permissions, grantResults, PermissionUtils.isAllGranted(grantResults), requestCode)
    }

    companion object {
        /**
         * Request code used by requestPermissions; onPermissionResult receives it back, so
         * subclasses can tell these requests apart from their own codes.
         */
        const val REQUEST_CODE_REQUIRE_PERMISSIONS = 1000
    }
}
