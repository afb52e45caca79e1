/*
 * Runs third-party SDK setup once per process, but only after the stored user_agreement value in
 * the default MMKV store is at least 1. Until then every call returns without initialising, so a
 * later call can try again.
 */
package com.lanlatra.basic.app

import android.content.Context
import android.util.Log
import com.tencent.mmkv.MMKV
import thirdparty.sdk.core.ThirdPartySdk

/**
 * 初始化器
 */
class AppInitializer {
    companion object {
        /**
         * Volatile so that the unlocked first check in ensureInitialized sees a write made inside
         * the lock by another thread.
         */
        @Volatile
        @JvmStatic
        var isInitialized = false

        @JvmStatic
        fun init(context: Context) {
            ensureInitialized(context)
        }

        private fun initDependencies(context: Context) {
            Log.i("ThirtyInitializer", "init")
            ThirdPartySdk.initialize(context, false)
        }

        /**
         * 确保初始化
         */
        fun ensureInitialized(context: Context) {
            if (!isInitialized) {
                synchronized(this) {
                    if (!isInitialized) {
                        // 用户同意协议后才进行初始化
                        val value = MMKV.defaultMMKV().decodeInt("user_agreement", 0)
                        if (value >= 1) {
                            initDependencies(context)
                            // The flag is set only after initDependencies returns, so if setup
                            // throws, the next call retries it.
                            isInitialized = true
                        }
                    }
                }
            }
        }
    }
}
