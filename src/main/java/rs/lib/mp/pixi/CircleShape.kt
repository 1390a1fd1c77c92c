/*
 * Draws a circle as one quad spanning -radius to +radius on both axes and hands the circle shader
 * a colour, the centre in window coordinates, and two radial offsets. Setting radius or
 * arcStartValue recomputes both offsets. Only a radius change rewrites the quad, and only once GL
 * is initialised, because doInit builds the quad the first time. The colour is multiplied by world
 * alpha to match the blend function chosen in doRender.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import encoding.VertexEncoder
import gl.GeometryBuffer
import gl.GlConstants

class CircleShape : RenderableBase() {
    /**
     * Equals radius while arcStart is NaN; otherwise radius - arcStart, for example radius 50 and
     * arcStart 10 give 40.
     */
    private var startOffset = 0f
    private var endOffset = 0f
    var radius: Float = 0f
        set(value) {
            // An unchanged value returns early, so the quad is not rebuilt for nothing.
            if (field == value) {
                return
            }
            field = value
            updateStartOffset()
            updateEndOffset()

            // Before doInit the quad is built there, so only a live buffer needs updating here.
            if (isGlInitialized()) {
                rebuildVertices()
            }
        }
    /**
     * Four corners, each stored as x and y shorts.
     */
    private val vertices = ShortArray(8)
    /**
     * Two triangles, 0-1-2 and 0-2-3, covering the quad.
     */
    private val indexPattern = shortArrayOf(0, 1, 2, 0, 2, 3)
    private val buffer = GeometryBuffer()
    /**
     * NaN means unset; both offset helpers test for it.
     */
    private var arcStart = Float.NaN
    private var arcEnd = Float.NaN

    init {
        color = 0xffffff

        buffer.attributes.add(Pair(2, GlConstants.glType()))
    }

    var arcStartValue: Float
        get() = arcStart
        set(value) {
            // Unlike radius, this leaves the vertices alone, because the quad depends only on
            // radius.
            if (arcStart == value) {
                return
            }
            arcStart = value
            updateStartOffset()
            updateEndOffset()
        }

    private fun updateEndOffset() {
        // Falls back to -1000 while arcEnd is NaN; for example radius 50, arcStart 10 and arcEnd 5
        // give 35.
        endOffset = if (!arcEnd.isNaN()) radius - arcStart - arcEnd else -1000f
    }

    private fun updateStartOffset() {
        startOffset = if (!arcStart.isNaN()) radius - arcStart else radius
    }

    private fun rebuildVertices() {
        // Corners run (-r,-r), (r,-r), (r,r), (-r,r), in the order the index pattern expects.
        val positive = VertexEncoder.encode(radius)
        val negative = VertexEncoder.encode(-radius)
        vertices[0] = negative
        vertices[1] = negative
        vertices[2] = positive
        vertices[3] = negative
        vertices[4] = positive
        vertices[5] = positive
        vertices[6] = negative
        vertices[7] = positive
        buffer.setVertices(vertices)
    }

    public override fun doDispose() {
        if (isGlInitialized()) {
            buffer.dispose()
        }
        super.doDispose()
    }

    public override fun doInit() {
        shader = renderer.shaderLoader.load(renderer, "shaders/circle.glsl")
        rebuildVertices()
        buffer.create()
        buffer.setIndices(indexPattern)
    }

    public override fun doRender(transform: FloatArray) {
        val stage = requireStage()
        val shader = requireShader()
        shader.bind()
        shader.setMatrix(0, transform, 1)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Blending with source factor one expects premultiplied colour, so rgb below is multiplied
        // by world alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        val colorTransform = requestColorTransform()
        val worldTransform = getWorldTransform()
        // Entries 2 and 5 of the 2x3 world transform are the translation, which is the quad's
        // centre; entry 0 is taken as the scale.
        val x = worldTransform[2]
        val y = worldTransform[5]
        val scale = worldTransform[0]
        // GL window coordinates grow upwards, the stage's grow downwards
        val stageY = stage.height - y
        // Eight values: premultiplied rgb, alpha, centre x, flipped y (stage height 800 and y 100
        // give 700), then both offsets scaled to screen units.
        shader.setVector(
            2, floatArrayOf(
                (colorTransform[0] * getWorldAlpha()),
                (colorTransform[1] * getWorldAlpha()),
                (colorTransform[2] * getWorldAlpha()),
                getWorldAlpha(),
                x,
                stageY,
                (startOffset * scale),
                (endOffset * scale)
            ), 2
        )

        buffer.draw(null, null, 4)
    }
}
