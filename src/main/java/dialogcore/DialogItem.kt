/*
 * An immutable int id and title; open for subclassing.
 */
package dialogcore

open class DialogItem(val id: Int, val title: String)
