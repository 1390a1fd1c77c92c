/*
 * Creates each prop lazily on first access, registers it with the arena and starts its load, so a
 * prop that is never asked for is never added.
 */
package app.village

import app.core.ArenaActor
import app.snowman.Snowman
import app.tree.Tree
import yo.lib.mp.gl.landscape.arena.Arena

/**
 * The props of grandpa's yard (apple tree with its apples, snowman), added to the arena and loaded
 * when first asked for, then activated as the start does for the creatures; a prop hidden until
 * used (the snowman, shown once built) stays hidden.
 */
class Yard(private val arena: Arena) {
    private val treeProp by lazy { add(Tree(arena)) }
    private val applesProp by lazy {
        add(object : ArenaActor(arena) {}.apply {
            name = "apples"
            baseName = "tree"
            skeletonName = "apples.skel"
        })
    }
    private val snowmanProp by lazy { add(Snowman(arena)) }

    private fun <T : ArenaActor> add(actor: T): T {
        arena.addActor(actor)
        // The visibility read before loading is put back after activate, so a prop keeps the
        // visibility it had when added, whatever activate does to it.
        val shown = actor.isVisible
        actor.loadAsync {
            actor.activate()
            actor.isVisible = shown
        }
        return actor
    }

    /**
     * getTree and treeActor return the same lazily created instance.
     */
    fun getTree(): Tree = treeProp

    fun treeActor(): Tree = treeProp

    fun applesActor(): ArenaActor = applesProp

    fun getSnowman(): Snowman = snowmanProp
}
