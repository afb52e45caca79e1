/*
 * Robolectric tests for the base UI classes. They cover presenter binding on BaseActivity through
 * @PresenterBinding and lazyPresenter, lazy loading and error display in BaseFragment, the loading
 * overlay on contentView, StatusLayout wrapping a content view and reporting status changes, and
 * skin colour binding of views made by the activity's delegate. The nested types supply the hooks:
 * TestPresenter exposes onError through fail, TestActivity keeps the last load error, and
 * TestFragment counts onLazyLoad calls and uses a StatusLayout as its root.
 */
package com.lanlatra.basic.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.fxlcy.skin2.SkinManager
import com.lanlatra.basic.R
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.StatusLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    interface TestView : ContextOwner

    /**
     * Its model is the string "model"; fail exposes onError, which the test shows reaching the
     * view's onLoadError.
     */
    class TestPresenter(context: Context) : BasePresenter<String, TestView>(context) {
        override fun createModel(): String = "model"

        fun fail(e: Throwable) = onError(e)
    }

    /**
     * The presenter is obtained through lazyPresenter when first read; the annotation names
     * TestPresenter as its class.
     */
    @PresenterBinding(TestPresenter::class)
    class TestActivity : BaseActivity(), TestView {
        val presenter: TestPresenter by lazyPresenter()
        var lastError: Throwable? = null

        override fun onLoadError(error: Throwable?, why: Any?) {
            lastError = error
        }
    }

    class TestFragment : BaseFragment() {
        var loads = 0

        /**
         * A StatusLayout root lets onLoadError switch the fragment's view to the error status.
         */
        override fun createRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            StatusLayout(inflater.context)

        override fun onLazyLoad() {
            loads++
        }
    }

    @Test
    fun fragmentAddedToAContainerLoadsAndShowsErrorsOnItsStatusLayout() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val fragment = TestFragment()
        // setup() has already resumed the activity and commitNow adds the fragment at once, so
        // onLazyLoad has run exactly once by the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(1, fragment.loads)
        fragment.onLoadError(RuntimeException("boom"), "出错了")
        assertEquals(StatusLayout.STATUS_ERROR, (fragment.requireRootView() as StatusLayout).status)
    }

    @Test
    fun presenterIsBoundToTheActivityUntilItIsDestroyed() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        val presenter = activity.presenter
        assertSame(activity, presenter.getView())
        assertSame(activity, presenter.context)
        assertEquals("model", presenter.getModel())
        // Bound on first read: the activity is both the view and the context, and the model comes
        // from createModel.
        assertTrue(presenter.isViewAttached)

        val error = RuntimeException("boom")
        presenter.fail(error)
        assertSame(error, activity.lastError)

        // Driving the lifecycle through destroy detaches the view from the presenter.
        controller.pause().stop().destroy()
        assertFalse(presenter.isViewAttached)
    }

    @Test
    fun loadingOverlaysTheContentUntilHidden() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // showLoading adds one child to contentView and hideLoading removes it again, so the count
        // returns to its first value.
        val before = activity.contentView.childCount
        activity.showLoading()
        assertEquals(before + 1, activity.contentView.childCount)
        activity.hideLoading()
        assertEquals(before, activity.contentView.childCount)
    }

    @Test
    fun statusLayoutTakesThePlaceOfItsContent() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val content = TextView(activity)
        activity.contentView.addView(content)
        // Replaces content in its parent with the new layout, which then holds content, so the
        // parents swap as checked below.
        val layout = StatusLayout.createDefaultStatusLayout(content)
        assertSame(layout, content.parent)
        assertSame(activity.contentView, layout.parent)

        val statuses = mutableListOf<Int>()
        var retried: View? = null
        layout.setOnStatusChangedListener { statuses.add(it) }
        layout.setRetryOnClickListener { retried = it }
        layout.showLoading()
        layout.showError("出错了")
        assertEquals(View.GONE, content.visibility)
        val errorText = layout.findViewById<TextView>(R.id.status_text)
        assertNotNull(errorText)
        // Clicking the layout's last child after showError must reach the retry listener.
        layout.getChildAt(layout.childCount - 1).performClick()
        assertNotNull(retried)
        layout.showContent()
        assertEquals(View.VISIBLE, content.visibility)
        // The listener sees each status change in call order, ending on content.
        assertEquals(listOf(StatusLayout.STATUS_LOADING, StatusLayout.STATUS_ERROR, StatusLayout.STATUS_CONTENT), statuses)
        assertEquals(StatusLayout.STATUS_CONTENT, layout.status)
    }

    @Test
    fun inflatedViewsReferringToSkinColoursAreBoundToTheSkin() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // An attribute set whose text colour refers to a skin colour resource, as inflation would
        // pass it.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.textColor, "@color/skin_color_1")
            .build()
        // Created through the activity's delegate, the view is bound to the current skin when its
        // attributes name a skin colour.
        val view = activity.delegate.createView(null, "TextView", activity, attrs) as TextView
        val skin = SkinManager.getInstance().currentSkin
        assertEquals(ContextCompat.getColor(activity, R.color.skin_color_1), skin.getColor(1))
        assertEquals(skin.getColor(1), view.currentTextColor)
        assertNotNull(view.getTag(R.id.skin_binding))

        // With no skin reference in its attributes, the view gets no skin binding tag.
        val plain = activity.delegate.createView(null, "TextView", activity, Robolectric.buildAttributeSet().build())
        assertNull(plain.getTag(R.id.skin_binding))
    }
}
