package script

/** A listener's answer to an activity request. */
enum class ActivityResponse {
    REJECT,
    ACCEPT,
    PASS
}
