/*
 * Actions start shown; setAvailable changes only what available reports, so a hidden action stays
 * in its category.
 */
package yo.lib.mp.model.landscape

/** The actions a landscape's manifest offers, by category; an action not [Action.available] is hidden. */
class LandscapeActions(val categories: List<Category>) {
    class Category(val id: String, val actions: List<Action>)

    class Action(val id: String) {
        private var shown = true

        val available: Boolean
            get() = shown

        fun setAvailable(value: Boolean) {
            shown = value
        }
    }
}
