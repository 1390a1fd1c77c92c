package rs.lib.mp.pixi

/** Marks a display object that the renderer draws. */
interface Renderable
