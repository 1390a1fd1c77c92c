/*
 * LandscapeContext sets one flag per dispatch; changed is true when any flag is set, and false for
 * a fresh delta.
 */
package context

/** What changed in a landscape context; [all] means everything is to be applied again. */
class LandscapeContextDelta {
    var all = false
    var season = false
    var light = false
    var weather = false
    var visible = false
    var culture = false

    /** Some part of the context changed. */
    val changed: Boolean
        get() = all || season || light || weather || visible || culture
}
