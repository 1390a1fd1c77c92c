/*
 * id and item are fixed; highlighted and selected can change later.
 */
package dialogcore

open class ChoiceBase(val id: Int, val item: Any, var highlighted: Boolean, var selected: Boolean)
