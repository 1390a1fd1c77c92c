/*
 * Wraps a handler on the main looper in one lazily created instance. post queues a block to run
 * there later, and assertThread throws IllegalStateException on any other thread.
 */
package app

import android.os.Handler
import android.os.Looper

/** The Android main (UI) thread: post runs a block there later. */
class MainThread private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun assertThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "not on the main thread" }
    }

    companion object {
        private val instance by lazy { MainThread() }

        fun get(): MainThread = instance
    }
}
