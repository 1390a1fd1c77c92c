/*
 * dispose has no effect, however often it is called.
 */
package controller

/** The stage's controller; it holds nothing yet to free. */
class StageController {
    fun dispose() {
    }
}
