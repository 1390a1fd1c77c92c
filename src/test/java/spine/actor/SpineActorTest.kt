/*
 * Tests of spine actors on the Village fixture's arena: asynchronous loading, animation tracks,
 * skins, facing, colour transforms and actors riding on slots. Loading happens in two steps.
 * loadAsync only asks for a load, and the skeleton is set up on later frames driven by
 * village.frames, so the load tests advance two frames before checking. Animation, light and
 * colour checks read the actor's spineObject directly, with no frame, except where the view's tint
 * must be passed down.
 */
package spine.actor

import app.command.Village
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.spine.CppSpineCompositeSkin

class SpineActorTest {
    /**
     * A fresh Village per test, disposed after each.
     */
    private val village = Village()

    @After
    fun tearDown() = village.dispose()

    @Test
    fun loadsAsynchronouslyAndBecomesReadyOnce() {
        val actor = object : app.core.ArenaActor(village.arena) {}
        actor.baseName = "grandpa"
        actor.skeletonName = "grandpa.skel"
        village.arena.addActor(actor)
        var ready = 0
        actor.readyEvent.add { ready++ }
        // A second call while the first load is pending must not lead to a second ready event: the
        // count stays 1.
        actor.loadAsync()
        actor.loadAsync()
        // The setup runs on the landscape thread, at a later frame.
        assertFalse(actor.isLoaded)
        village.frames(2)
        assertTrue(actor.isLoaded)
        assertEquals(1, ready)
        // A loaded actor stays hidden until something shows it. Its bounds and hit rectangle come
        // from the grandpa skeleton (left -30, top -170).
        assertFalse(actor.isVisible)
        assertTrue("body" in actor.slotNames)
        assertEquals(-30f, actor.bounds.left, 0f)
        assertEquals(-170f, actor.hitRect.y, 0f)
    }

    /** An actor on the arena with [skeleton], not loaded yet. */
    private fun unloaded(skeleton: String) = object : app.core.ArenaActor(village.arena) {}.apply {
        baseName = skeleton
        skeletonName = "$skeleton.skel"
        village.arena.addActor(this)
    }

    @Test
    fun aFailedLoadAskedAgainLeavesTheActorUnloaded() {
        val actor = unloaded("missing")
        // The missing skeleton fails. Asking again after the failure and two more frames still
        // leaves the actor unloaded.
        actor.loadAsync()
        village.frames(2)
        actor.loadAsync()
        village.frames(2)
        assertFalse(actor.isLoaded)
    }

    @Test
    fun anActorDisposedBeforeItsSetupRunsSkipsIt() {
        val actor = unloaded("grandpa")
        actor.loadAsync()
        // Disposed before the frames run, so the pending setup must do nothing.
        actor.dispose()
        village.frames(2)
        assertFalse(actor.isLoaded)
    }

    @Test
    fun playsQueuesAndStopsTracks() {
        val actor = village.actor()
        var completed = 0
        actor.playAnimation(0, "walk/start", callback = { completed++ })
        // With an empty transition the clip is queued behind the current one.
        actor.playAnimation(0, "walk/0", loop = true, useEmptyTransition = true)
        assertEquals("walk/start", actor.spineObject.state.getCurrent(0)?.animationName)
        // 12 frames are enough for walk/start to end once, which fires its callback and lets the
        // queued walk/0 take over track 0.
        village.frames(12)
        assertEquals(1, completed)
        assertEquals("walk/0", actor.spineObject.state.getCurrent(0)?.animationName)
        // Stopping clears the track entry but keeps the last animation name in animName.
        actor.stopAnimation(0)
        assertNull(actor.trackEntries[0])
        assertEquals("walk/0", actor.animName[0])
    }

    @Test
    fun skinsAndFacing() {
        val actor = village.actor()
        actor.skinOverride = "winter"
        assertEquals("body_winter", actor.spineObject.skeleton.getAttachment("body"))
        val composite = CppSpineCompositeSkin("dressed")
        composite.addSkin(actor.spineObject.skeleton.findSkin("raincoat")!!)
        composite.addSkin(actor.spineObject.skeleton.findSkin("hat")!!)
        // Skins added to the composite combine: body comes from raincoat and hat from hat,
        // overriding the winter skin set just before.
        actor.setSkinComposite(composite)
        assertEquals("body_raincoat", actor.spineObject.skeleton.getAttachment("body"))
        assertEquals("hat", actor.spineObject.skeleton.getAttachment("hat"))
        // 135 degrees faces left with the 45 clip; a heading without an idle clip falls back to idle/default.
        actor.setStand(135)
        assertEquals(1, actor.direction)
        assertEquals("idle/45", actor.animName[0])
        // Facing left is done by mirroring, so scaleX is -1.
        assertEquals(-1f, actor.spineObject.scaleX, 0f)
        actor.setStand(90)
        assertEquals("idle/default", actor.animName[0])
    }

    @Test
    fun depthAndLightColourTransforms() {
        val actor = village.actor()
        // The light colour 0x804020 gives channels 128/255 ≈ 0.502, 64/255 ≈ 0.251 and 32/255 ≈
        // 0.1255.
        village.landscape.context.setLightColor(0x804020)
        actor.worldZ = 1000f
        val ambient = actor.spineObject.colorTransform!!.copyOf()
        // Farther away the air takes more of the colour.
        actor.worldZ = 100f
        assertTrue(actor.spineObject.colorTransform!![4] < ambient[4])
        // Lit: the tint mixes the light colour (level 0) with white (level 1), times the light.
        actor.lightLevel = 0f
        assertArrayEquals(floatArrayOf(0.252f, 0.063f, 0.0157f), actor.spineObject.colorTransform!!.copyOf(3), 1e-3f)
        actor.lightLevel = 1f
        assertArrayEquals(floatArrayOf(0.502f, 0.251f, 0.1255f), actor.spineObject.colorTransform!!.copyOf(3), 1e-3f)
    }

    @Test
    fun aTintOnTheViewReachesTheActor() {
        val actor = village.actor()
        // Halves the first three channels of the view; one frame must pass the tint down and leave
        // the actor's transform valid.
        village.landscape.view.setColorTransform(floatArrayOf(0.5f, 0.5f, 0.5f, 1f, 0f, 0f, 0f, 0f))
        village.frames(1)
        assertFalse(actor.isColorTransformInvalid)
        // Both run: the depth colouring of the skeleton, times the view's tint.
        val depth = actor.spineObject.colorTransform!![0]
        assertEquals(0.5f * depth, actor.spineObject.compositeColorTransform!![0], 1e-6f)
    }

    @Test
    fun childActorRidesOnASlot() {
        val actor = village.actor()
        val cup = village.actor()
        cup.name = "cup"
        cup.scale = 2f
        // The cup goes on slot object_l at offset (3, 4). It becomes a child of the actor and is
        // hidden while it rides there.
        actor.attachActor(cup, "object_l", "object_l", 3f, 4f)
        assertSame(cup, actor.spineObject.getSlotActor("object_l"))
        assertSame(actor, cup.parent)
        assertFalse(cup.isVisible)
        assertEquals(3f, cup.x, 0f)
        // Detaching moves the cup back to the landscape view, keeps its own scale of 2 and shows
        // it again.
        actor.detachActor(cup)
        assertNull(actor.spineObject.getSlotActor("object_l"))
        assertSame(village.landscape.view, cup.parent)
        assertEquals(2f, cup.scale, 0f)
        assertTrue(cup.isVisible)
    }
}
