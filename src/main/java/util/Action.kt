/*
 * Single-method callback; fun interface lets a Kotlin lambda stand for it.
 */
package util

fun interface Action {
    fun run()
}
