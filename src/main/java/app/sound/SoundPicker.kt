/*
 * Returns one of the names, each equally likely, from the shared generator.
 */
package app.sound

import random.Randoms

/** Picks one of a set of sound variants. */
object SoundPicker {
    fun pick(names: Array<String>): String = names[Randoms.random.nextInt(names.size)]
}
