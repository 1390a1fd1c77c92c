/*
 * A single mutable enabled flag, set from the constructor.
 */
package dialogcore

open class DialogState(var enabled: Boolean)
