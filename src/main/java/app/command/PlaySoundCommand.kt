/*
 * Plays soundPath once at the set volume, through playForId when a non-zero soundId is set, then
 * finishes at once.
 */
package app.command

import app.task.Task

open class PlaySoundCommand(path: String) : Task() {
    private var soundId: Long = 0
    private val soundPath = path
    private var volume = 1.0f
    private val label = "playSound($path)"

    override fun onStart() {
        // Zero means no sound id, so plain play is used.
        if (this.soundId == 0L) {
            owner().sound().play(this.soundPath, false, this.volume)
        } else {
            owner().sound().playForId(this.soundId, this.soundPath, false, this.volume)
        }
        finish()
    }

    fun setSoundId(id: Long) {
        this.soundId = id
    }

    fun setVolume(volume: Float) {
        this.volume = volume
    }

    override fun describe() = this.label
}
