/*
 * Builds a tag from the enum name, so GRANDPA gives "grandpa_bench".
 */
package people

object HumanTags {
    /** The activity that is active while [human] sits on the bench. */
    fun tagFor(human: Human): String = human.name.lowercase() + "_bench"
}
