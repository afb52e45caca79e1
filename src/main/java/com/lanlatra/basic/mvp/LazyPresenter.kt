package com.lanlatra.basic.mvp

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 宿主 @PresenterBinding 中第 index 个 presenter。第一次读取时用宿主的 Context 创建；
 * BasePresenter 绑定宿主为视图，宿主销毁时解绑。
 */
@Suppress("UNCHECKED_CAST")
fun <T> LifecycleOwner.lazyPresenter(index: Int = 0): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { createPresenter(this, index) as T }

private fun createPresenter(host: LifecycleOwner, index: Int): Any {
    // 注解可以写在宿主的父类上
    val binding = generateSequence<Class<*>>(host.javaClass) { it.superclass }
        .firstNotNullOf { it.getAnnotation(PresenterBinding::class.java) }
    val context = when (host) {
        is Context -> host
        is Fragment -> host.requireContext()
        is Dialog -> host.context
        else -> (host as ContextOwner).context
    }
    val presenter = binding.value[index].java.getConstructor(Context::class.java).newInstance(context)
    if (presenter is BasePresenter<*, *>) {
        presenter.attachView(host)
        host.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) presenter.detachView()
        })
    }
    return presenter
}
