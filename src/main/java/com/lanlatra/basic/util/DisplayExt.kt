/*
 * Unit conversions and screen queries for Context and View, callable from Java as DisplayUtil; the
 * View versions defer to their context. dpToPx adds 0.5 before truncating, so 5 dp at density 1.5
 * becomes 8.
 */
@file:JvmName("DisplayUtil")

package com.lanlatra.basic.util

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View

/** dp 转 px（四舍五入为整数） */
fun Context.dpToPx(dp: Float): Int = (dpToPxF(dp) + 0.5f).toInt()

fun Context.dpToPxF(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * The sp conversion also applies the user's font scale, so it can exceed the dp result for the
 * same number.
 */
fun Context.spToPx(sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

fun View.dpToPx(dp: Float): Int = context.dpToPx(dp)

fun View.dpToPxF(dp: Float): Float = context.dpToPxF(dp)

fun View.spToPx(sp: Float): Float = context.spToPx(sp)

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/** 当前是否为夜间模式 */
val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
