/*
 * dispose() has nothing to release and returns at once.
 */
package model

/** The stage's model; it holds nothing yet to free. */
class StageModel {
    fun dispose() {
    }
}
