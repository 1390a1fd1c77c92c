/*
 * Runs a plain sound command and one given an id and a volume in one script, then checks that the
 * actor's sound player recorded each once, unlooped and in order.
 */
package app.command

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaySoundCommandTest {
    private val village = Village()

    @After
    fun tearDown() = village.dispose()

    @Test
    fun playsOnceThroughTheOwnersPlayerAndFinishes() {
        val actor = village.actor()
        val plain = PlaySoundCommand("village/door")
        val withId = PlaySoundCommand("village/bell").apply {
            setSoundId(7L)
            setVolume(0.5f)
        }
        village.run(actor, plain, withId)
        // The plain command records id 0 and volume 1.0.
        val played = actor.soundPlayer.played.map { "${it.path}:${it.id}:${it.loop}:${it.volume}" }
        assertEquals(listOf("village/door:0:false:1.0", "village/bell:7:false:0.5"), played)
    }
}
