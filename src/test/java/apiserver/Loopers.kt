package apiserver

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper (the stand-in answers on other threads) until [done] or 10 s. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
}
