/*
 * An immutable pair of a string id and a title.
 */
package dialog

class ChoiceItem(val id: String, val title: String)
