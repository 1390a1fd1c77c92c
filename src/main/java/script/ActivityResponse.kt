/*
 * Only PASS lets ActivityBoard.request go on to the next listener.
 */
package script

/** An actor's answer to an activity request: take it, refuse it, or leave it to the next one. */
enum class ActivityResponse {
    REJECT,
    ACCEPT,
    PASS
}
