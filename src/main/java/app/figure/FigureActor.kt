package app.figure

import app.core.ArenaActor
import yo.lib.mp.gl.landscape.arena.Arena

/** A figure of the arena that reports its steps as grandpa does. */
abstract class FigureActor(arena: Arena) : ArenaActor(arena)
