/*
 * A constant debug flag set to false, so code gated on it is skipped.
 */
package runtime

/** Build flags; this is a release build. */
object BuildConfig {
    val debug = false
}
