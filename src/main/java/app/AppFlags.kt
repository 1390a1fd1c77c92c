/*
 * Holds three run-mode flags, all false until set.
 */
package app

/** How the app runs: embedded in another app, as a preview, or with the extended HUD. */
object AppFlags {
    var isEmbedded = false
    var isPreview = false
    var isExtendedHud = false
}
