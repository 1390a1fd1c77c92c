package app.village.actors

import app.village.human.HumanActor
import yo.lib.mp.gl.landscape.arena.Arena

/** A village human other than grandpa. */
abstract class Villager(arena: Arena) : HumanActor(arena)
