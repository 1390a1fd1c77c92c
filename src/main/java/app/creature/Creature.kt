package app.creature

import app.core.ArenaActor
import yo.lib.mp.gl.landscape.arena.Arena

/** An animal of the arena. */
abstract class Creature(arena: Arena) : ArenaActor(arena)
