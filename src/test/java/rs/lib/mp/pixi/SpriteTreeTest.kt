/*
 * Loads a sprite tree from disk and builds display objects by key. The load finishes inside start,
 * with no frame. Keys give images, movie clips or containers carrying the file's position, pivot,
 * alpha and rotation. Children added by key are placed in file order, whatever the call order.
 * Disposing the task frees and unregisters the shared texture, and a failed load leaves no texture
 * behind.
 */
package rs.lib.mp.pixi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpriteTreeTest {
    private val renderer = Renderer()

    /**
     * The disk load ends within start, so tests read the result straight away.
     */
    private fun load(path: String) = SpriteTreeDiskLoadTask(renderer, path, 1).apply { start() }

    @Test
    fun diskLoadBuildsImagesClipsAndContainersByKey() {
        val task = load("landscape/share/landscape_share")
        assertTrue(task.isSuccess)
        val tree = task.requireResource()

        val image = tree.getDisplayObject("tree") as TextureImage
        // Position 10, 20, pivot 4, 8 and alpha 0.5 come from the file's entry for tree.
        assertEquals(listOf(10f, 20f, 4f, 8f, 0.5f), listOf(image.x, image.y, image.pivotX, image.pivotY, image.alpha))
        assertEquals(8f, image.getWidth(), 0f)

        // createForKey builds a clip of two frames, the second at x 16 of the shared texture.
        val clip = tree.createForKey("flag") as MovieClip
        assertEquals(2, clip.frameCount)
        assertEquals(16f, clip.frames[1].rect.x, 0f)

        val house = tree.getDisplayObject("house") as DisplayObjectContainer
        assertEquals(0.25f, house.rotation, 1e-6f)
        assertEquals(0.8f, house.alpha, 1e-6f)
        assertEquals("roof", house.getChildAt(0).getName())
        // An unknown key gives null.
        assertNull(tree.createForKey("nothing"))

        val texture = tree.getBaseTexture()
        task.dispose()
        assertTrue(texture.isDisposed)
        // Dispose also takes the texture out of its manager.
        assertFalse(texture.textureManager.isRegistered(texture))
    }

    @Test
    fun childrenAddedByKeyFollowTheFileOrder() {
        val tree = load("landscape/share/landscape_share").requireResource()
        // createWithData gives the container without its children.
        val house = tree.createWithData("house") as DisplayObjectContainer
        assertEquals(0, house.children.size)
        tree.addChildByKey(house, "door")
        // door is added first, yet roof lands in front of it, following the file order.
        tree.addChildByKey(house, "roof")
        assertEquals(listOf("roof", "door"), house.children.map { it.getName() })
    }

    @Test
    fun aMissingFileFailsTheLoadAndFreesTheTexture() {
        val task = load("landscape/share/missing")
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        assertNull(task.resource)
        // The texture made for the failed load is not left registered.
        assertTrue(renderer.textureManager.textures.isEmpty())
    }
}
