/*
 * Records every play request in order and logs it. play and playSound both go through playForId
 * with id 0, so every call ends in one record.
 */
package app.sound

import rs.core.p

/** Plays sounds on the sound device; the device is out of reach here, so each play is recorded and logged. */
class SoundPlayer {
    class Play(val path: String, val id: Long, val loop: Boolean, val volume: Float)

    val played = ArrayList<Play>()

    fun play(path: String, loop: Boolean, volume: Float) = playForId(0L, path, loop, volume)

    /**
     * A one-shot play that does not loop, at full volume unless given.
     */
    fun playSound(path: String, volume: Float = 1f) = play(path, false, volume)

    fun playForId(id: Long, path: String, loop: Boolean, volume: Float) {
        played.add(Play(path, id, loop, volume))
        p("sound: $path, id=$id, loop=$loop, volume=$volume")
    }
}
