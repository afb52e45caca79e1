/*
 * Thin static wrappers over android.util.Log at verbose, debug and info levels, callable from Java
 * as plain static methods.
 */
package core.log

import android.util.Log

object Logger {
    @JvmStatic
    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
