/*
 * Single-method contract that receives any number of untyped arguments from the caller.
 */
package com.lanlatra.basic.util

/** 按类名创建并执行的动作（参数由发起方传入） */
interface ActionExecutor {
    fun execute(vararg args: Any)
}
