/*
 * Sets up the apple tree as an arena actor whose name and skeleton are fixed at construction, and
 * wraps the actor's slot attachment so that sibling actors can be hung on, checked and taken off
 * by name.
 */
package app.tree

import app.core.ArenaActor
import spine.actor.SpineActor
import yo.lib.mp.gl.landscape.arena.Arena

/** The yard's apple tree: a Spine actor that other actors can hang on by its bones. */
class Tree(arena: Arena) : ArenaActor(arena) {
    init {
        name = "tree"
        baseName = "tree"
        skeletonName = "tree.skel"
    }

    /** Runs [callback] now if loaded, else once the skeleton is. */
    fun whenLoaded(callback: (SpineActor) -> Unit) {
        loadAsync(callback)
    }

    /** Draws the actor named [name] (a sibling of the tree) on [slot] at [bone], offset by [x], [y]. */
    fun attachChild(name: String, slot: String, bone: String, x: Float, y: Float) {
        // The name given here is the key that hasChild and removeChild later use to find the
        // attachment.
        attachSkeletonToSlot(slot, bone, 0f, 1f, 0f, 1f, 1f, x, y, 0f, false, name)
    }

    fun hasChild(name: String): Boolean = attachedActors.containsKey(name)

    fun removeChild(name: String) {
        removeSkeletonFromSlot(name)
    }

    /** The actor whose clips move the tree. */
    fun getTreeSpine(): SpineActor = this
}
