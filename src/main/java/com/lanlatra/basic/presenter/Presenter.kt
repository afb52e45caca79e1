/*
 * Contract for objects that their owner attaches and later detaches.
 */
package com.lanlatra.basic.presenter

/**
 * 有绑定/解绑过程的对象
 */
interface Presenter {

    fun attach()

    fun detach()
}
