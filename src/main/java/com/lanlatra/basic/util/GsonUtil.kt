/*
 * One shared Gson instance with default configuration for the whole process.
 */
package com.lanlatra.basic.util

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
