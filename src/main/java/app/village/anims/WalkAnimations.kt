/*
 * Fixed tables of clip names for walking: four head tracks ordered from down to far, and three
 * walk endings.
 */
package app.village.anims

/** Head clips that look ahead while walking ([walkTracks], center at 1) and the walk end clips. */
object WalkAnimations {
    val walkTracks: Array<String> = arrayOf(
        "tracks/head_forward/down",
        "tracks/head_forward/center",
        "tracks/head_forward/up",
        "tracks/head_forward/far",
    )
    val endTracks: Array<String> = arrayOf("walk/end", "walk/end_left", "walk/end_right")
}
