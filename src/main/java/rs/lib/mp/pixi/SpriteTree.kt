/*
 * Turns a deserialized display-object tree into images, movie clips and plain containers whose
 * pictures are rectangles cut from one shared base texture. The constructor walks every descendant
 * of the tree and indexes by name each node whose keyed flag is true. The key lookups then build,
 * from that index, a whole subtree, a single object without children, or a single object whose
 * data holds its source node. Objects carrying that holder can later take children through
 * addChildByKey and addChildWithDataByKey, which place each child by its node's position among the
 * source children.
 */
package rs.lib.mp.pixi

import fb.MpFbDisplayObject
import fb.MpFbDisplayObjectHolder
import fb.MpFbRegion
import app.math.Rectangle
import reporting.ErrorReporter
import rs.core.severe

class SpriteTree(texture: BaseTexture, private val dobTree: MpFbDisplayObject) {
    /**
     * Built and cached by the first getRoot call, and dropped again by dispose.
     */
    private var root: DisplayObjectContainer? = null
    /**
     * Read only when a key lookup fails, so the error report shows whether the lookup came after
     * dispose.
     */
    private var disposed = false

    private var texture: BaseTexture
    private var scale = 1f
    /**
     * Keyed nodes by name. Children are registered before their parent, so a same-named keyed
     * parent replaces its descendant, and a later sibling replaces an earlier one.
     */
    private var nodesByKey = HashMap<String?, MpFbDisplayObject>()

    init {
        this.texture = texture
        // Only the children of the tree are walked, so the top node itself is never indexed, even
        // if it is keyed.
        val l = dobTree.getChildCount()
        for (i in 0 until l) {
            val item = dobTree.getChildAt(i) ?: error("Required value was null.")
            registerKeyedNodes(item)
        }
    }

    private fun buildImage(node: MpFbDisplayObject): TextureImage {
        // An image needs a region; a node without one makes the whole build throw.
        val regionNode: MpFbRegion = node.getRegion() ?: throw IllegalArgumentException(
            "SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped"
        )
        // Region units become texture pixels. For example, x=10, y=20, w=30, h=40 at 2 pixels per
        // unit gives the rectangle 20, 40, 60, 80.
        val region = regionNode.let {
            val left = it.getX().toFloat() * texture.pixelsPerUnit
            val top = it.getY().toFloat() * texture.pixelsPerUnit
            val width = it.getWidth().toFloat() * texture.pixelsPerUnit
            val height = it.getHeight().toFloat() * texture.pixelsPerUnit
            SubTexture(texture, Rectangle(left, top, width, height))
        }
        val image = TextureImage(region)
        image.setName(null)
        if (node.getName() != null) {
            image.setName(node.getName())
        }
        // Images require both x and y, unlike containers, where x is optional.
        val x = node.getX() ?: error("Required value was null.")
        val y = node.getY() ?: error("Required value was null.")
        image.setX(x.toFloat())
        image.setY(y.toFloat())
        // Pivot and alpha are optional; a missing or NaN value leaves the image's default in
        // place.
        var v = node.getPivotX()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                image.setPivotX(f)
            }
        }
        v = node.getPivotY()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                image.setPivotY(f)
            }
        }
        v = node.getAlpha()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                image.setAlpha(f)
            }
        }
        return image
    }

    private fun buildMovieClip(node: MpFbDisplayObject): MovieClip {
        // The clip gets one frame per rectangle, taken from the node's region list, or from its
        // single region when that list is empty.
        val textureArrayList = buildTextures(node)
            ?: throw IllegalArgumentException("Required value was null.")
        val textures = textureArrayList.toTypedArray()

        val movieClip = MovieClip(textures)
        movieClip.setName(node.getName())
        val x = node.getX() ?: error("Required value was null.")
        val y = node.getY() ?: error("Required value was null.")
        movieClip.setX(x.toFloat())
        movieClip.setY(y.toFloat())
        var v = node.getPivotX()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                movieClip.setPivotX(f)
            }
        }
        v = node.getPivotY()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                movieClip.setPivotY(f)
            }
        }
        v = node.getAlpha()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                movieClip.setAlpha(f)
            }
        }
        return movieClip
    }

    /**
     * Returns one sub-texture per region, in list order. A node with zero regions falls back to
     * its single region and yields a one-element list, and errors if that region is absent too. A
     * null node is logged as severe and gives null.
     */
    private fun buildTextures(node: MpFbDisplayObject?): ArrayList<SubTexture>? {
        if (node == null) {
            severe("SpriteTree.buildTexturesForNode(), node missing")
            return null
        }
        val result = ArrayList<SubTexture>()
        val l = node.getRegionCount()
        if (l == 0) {
            val regionNode: MpFbRegion = node.getRegion() ?: error("Required value was null.")
            val left = regionNode.getX().toFloat() * texture.pixelsPerUnit
            val top = regionNode.getY().toFloat() * texture.pixelsPerUnit
            val width = regionNode.getWidth().toFloat() * texture.pixelsPerUnit
            val height = regionNode.getHeight().toFloat() * texture.pixelsPerUnit
            result.add(SubTexture(texture, Rectangle(left, top, width, height)))
        } else {
            for (i in 0 until l) {
                val regionNode: MpFbRegion = node.getRegionAt(i)
                val left = regionNode.getX().toFloat() * texture.pixelsPerUnit
                val top = regionNode.getY().toFloat() * texture.pixelsPerUnit
                val width = regionNode.getWidth().toFloat() * texture.pixelsPerUnit
                val height = regionNode.getHeight().toFloat() * texture.pixelsPerUnit
                val subTexture = SubTexture(texture, Rectangle(left, top, width, height))
                result.add(subTexture)
            }
        }
        return result
    }

    private fun buildTexture(regionNode: MpFbRegion): SubTexture {
        val left = regionNode.getX().toFloat() * texture.pixelsPerUnit
        val top = regionNode.getY().toFloat() * texture.pixelsPerUnit
        val width = regionNode.getWidth().toFloat() * texture.pixelsPerUnit
        val height = regionNode.getHeight().toFloat() * texture.pixelsPerUnit
        return SubTexture(texture, Rectangle(left, top, width, height))
    }

    /**
     * Depth-first and post-order: all descendants are registered before the node itself.
     */
    private fun registerKeyedNodes(node: MpFbDisplayObject) {
        val count = node.getChildCount()
        for (i in 0 until count) {
            val item = node.getChildAt(i)
            registerKeyedNodes(item)
        }
        val keyed = node.getKeyed()
        // Only a true keyed value registers the node, and a registered node must have a name.
        if (keyed != null && keyed.toBoolean()) {
            val key = node.getName() ?: error("Required value was null.")
            nodesByKey[key] = node
        }
    }

    /**
     * Builds the node with createSingleObject and recurses into the children only when the result
     * is a container, so image and movie clip nodes come back childless.
     */
    fun buildDisplayObject(fbDob: MpFbDisplayObject): DisplayObject {
        val dob: DisplayObject = createSingleObject(fbDob)
        if (dob !is DisplayObjectContainer) return dob
        if (fbDob.getChildCount() > 0) {
            val l = fbDob.getChildCount()
            for (i in 0 until l) {
                val item = fbDob.getChildAt(i)
                // A child whose keyed value is set at all, even false, is left out of this
                // subtree; the true ones can be built on their own through their key.
                val keyed = item.getKeyed()
                if (keyed == null) {
                    val childDob = buildDisplayObject(item)
                    dob.addChild(childDob)
                }
            }
        }
        return dob
    }

    /** no data holder  */
    fun getDisplayObject(key: String): DisplayObject {
        return checkNotNull(createForKey(key))
    }

    /** no data holder  */
    fun createForKey(key: String): DisplayObject? {
        // An unknown key sends the key and the disposed flag to ErrorReporter and returns null
        // instead of throwing. After dispose the index is empty, so every key lands here.
        val node: MpFbDisplayObject? = nodesByKey.get(key)
        if (node == null) {
            val l = ErrorReporter
            l.putString("key", key)
            l.putBoolean("SpriteTree.isDisposed", disposed)
            l.captureException(IllegalStateException("SpriteTree, dob not found"))
            return null
        }
        return buildDisplayObject(node)
    }

    /** takes single instance object, without child creation  */
    fun createSingleObject(fbDob: MpFbDisplayObject): DisplayObject {
        // The type picks the builder: "image" and "movieClip" build leaf objects, while a null or
        // any other type becomes a plain container.
        val type: String? = fbDob.getType()
        if (type != null) {
            if ("image" == type) {
                return buildImage(fbDob)
            } else if ("movieClip" == type) {
                return buildMovieClip(fbDob)
            }
        }
        val dob: DisplayObject = DisplayObjectContainer()
        dob.setName(null)
        if (fbDob.getName() != null) {
            dob.setName(fbDob.getName())
        }
        // For containers, x is optional, but once x is present, y must be too.
        val x = fbDob.getX()
        if (x != null) {
            dob.setX(x.toFloat())
            val y = fbDob.getY() ?: error("Required value was null.")
            dob.setY(y.toFloat())
        }
        var v = fbDob.getPivotX()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                dob.setPivotX(f)
            }
        }
        v = fbDob.getPivotY()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                dob.setPivotY(f)
            }
        }
        // Rotation is read only for containers; buildImage and buildMovieClip never apply it.
        v = fbDob.getRotation()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                dob.setRotation(f)
            }
        }
        v = fbDob.getAlpha()
        if (v != null) {
            val f = v.toFloat()
            if (!f.isNaN()) {
                dob.setAlpha(f)
            }
        }
        return dob
    }

    /** with data holder, children are not built  */
    fun createWithData(key: String?): DisplayObject? {
        // The holder keeps the source node, so addChildByKey and addChildWithDataByKey can later
        // add that node's children under this object.
        val node: MpFbDisplayObject = findNode(key) ?: return null
        val dob: DisplayObject = createSingleObject(node)
        dob.data = MpFbDisplayObjectHolder(node)
        return dob
    }

    /** no tree building  */
    fun findDisplayObject(key: String): DisplayObject? {
        // Unlike createForKey, an unknown key here just returns null, with no report.
        val node: MpFbDisplayObject = nodesByKey.get(key) ?: return null
        return createSingleObject(node)
    }

    fun getTextureForKey(key: String): SubTexture {
        return checkNotNull(findTexture(key))
    }

    fun findTexture(key: String): SubTexture? {
        val node: MpFbDisplayObject = nodesByKey.get(key) ?: return null
        // An unknown key gives null, but a known node without a region throws.
        val regionNode: MpFbRegion = node.getRegion() ?: throw IllegalArgumentException(
            "SpriteTreeLoadTask.buildTextureForKeyOrNull(), " +
                    "\"region\" node missing, skipped"
        )
        return buildTexture(regionNode)
    }

    fun getTextures(key: String): Array<SubTexture> {
        return checkNotNull(findTextures(key))
    }

    fun findTextures(key: String): Array<SubTexture>? {
        val node: MpFbDisplayObject? = nodesByKey.get(key)
        if (node == null) {
            // An unknown key is logged as severe rather than sent to ErrorReporter.
            severe("SpriteTree.buildTexturesForKey(), node not found, key=$key")
            return null
        }
        val r = buildTextures(node)
        if (r != null) {
            return r.toTypedArray<SubTexture>()
        }
        return null
    }

    fun dispose() {
        // Once the index is cleared, every later key lookup misses.
        disposed = true
        nodesByKey.clear()
        root = null
        texture.dispose()
    }

    fun findNode(key: String?): MpFbDisplayObject? {
        return nodesByKey.get(key)
    }

    fun getBaseTexture(): BaseTexture {
        return texture
    }

    /** no data holder  */
    fun addChildByKey(parent: DisplayObjectContainer, key: String): DisplayObject? {
        // The parent must carry an MpFbDisplayObjectHolder, as set by createWithData or
        // addChildWithDataByKey. The key is resolved through that holder, not through the keyed
        // index.
        val parentFbDob = parent.data
        if (parentFbDob !is MpFbDisplayObjectHolder) {
            throw IllegalArgumentException("parent doesn't have fbDob")
        }
        val node: MpFbDisplayObject = parentFbDob.findChild(key) ?: return null
        val childDob: DisplayObject = buildDisplayObject(node)
        addChildInOrder(parent, childDob)
        return childDob
    }

    /** with data holder, children are not built  */
    fun addChildWithDataByKey(parent: DisplayObjectContainer, key: String): DisplayObject? {
        val parentFbDob = parent.data
        if (parentFbDob !is MpFbDisplayObjectHolder) {
            throw IllegalArgumentException("parent doesn't have fbDob")
        }
        // Only this node is built; its own children wait for later calls, which the new holder
        // makes possible.
        val node: MpFbDisplayObject = parentFbDob.findChild(key) ?: return null
        val dob = createSingleObject(node)
        dob.data = MpFbDisplayObjectHolder(node)
        addChildInOrder(parent, dob)
        return dob
    }

    fun getRoot(): DisplayObjectContainer {
        var r = root
        if (r == null) {
            // The cast holds when the top node's type is neither "image" nor "movieClip", since
            // those are the only ones createSingleObject does not turn into a container.
            r = buildDisplayObject(dobTree) as DisplayObjectContainer
            root = r
        }
        return r
    }

    companion object {

        /**
         * With source children A, B, C, existing children A, C and a new child B: child A matches
         * at cursor 0; for child C the cursor passes A, then meets B, so B goes in at index 1,
         * giving A, B, C. Names are compared with ==, so two null names match.
         */
        private fun insertChildInOrder(parent: DisplayObjectContainer, node: MpFbDisplayObject, newChild: DisplayObject) {
            val childCount = node.getChildCount()
            val l = parent.getChildren().size
            var insertIndex = -1
            // the cursor over the fb children is shared by all existing children
            var ci = 0
            for (i in 0 until l) {
                val child = parent.getChildAt(i) as DisplayObjectContainer
                while (ci < childCount) {
                    val childName = node.getChildAt(ci).getName()
                    if (childName == child.getName()) {
                        break
                    }
                    if (childName == newChild.getName()) {
                        insertIndex = i
                        break
                    }
                    ci++
                }
                if (insertIndex != -1) break
            }
            // When no slot is found, insertIndex stays -1 and is passed on as it is.
            parent.addChildAt(newChild, insertIndex)
        }

        fun addChildInOrder(parent: DisplayObjectContainer, newChild: DisplayObject) {
            // The parent's data must be a holder, because its node supplies the source order of
            // the children.
            val dobHolder = parent.data
            if (dobHolder !is MpFbDisplayObjectHolder) {
                throw IllegalArgumentException("parent doesn't have fbDob")
            }
            val node: MpFbDisplayObject = dobHolder.getNode()
            insertChildInOrder(parent, node, newChild)
        }
    }

}
