// Temporary compile shell, NOT the class: the first commit's src/main/java/app/village/human/HumanActor.kt
// is still excluded (issue 6 job 4). It declares only the members GoCommand and MoveScript call on
// humans. Delete this folder (and its pom source line) when HumanActor.kt joins the build.
package app.village.human

import app.actor.Angle8
import app.core.ArenaActor
import yo.lib.mp.gl.landscape.arena.Arena

abstract class HumanActor(arena: Arena) : ArenaActor(arena) {
    abstract fun currentAngle8(): Angle8

    abstract fun getDirectionSuffix(): String

    abstract fun flipWithCallback(isCyclicLoop: Boolean, nextAnim: String, lambda: () -> Unit)
}
