/*
 * Registers with its texture manager as soon as it is built and unregisters on the first dispose,
 * after which it is no longer ready. Both secondary constructors upload at downscale 1, so their
 * resolution is 1; a loader instead calls upload with the decoded size and downscale, which also
 * marks the texture ready. The remaining fields are metadata set by the loader, and name falls
 * back from the source name to the file path to a fixed default. contentVersion lets users of the
 * texture notice redraws.
 */
package rs.lib.mp.pixi

/**
 * A texture of the renderer's [textureManager], registered while alive. Region rectangles on it
 * are in texture pixels; [resolution] is the downscale of the loaded image against its source
 * (1, or the load's textureScale), so one source unit is [pixelsPerUnit] texture pixels.
 */
class BaseTexture(val textureManager: TextureManager) {
    private var widthPx = 0
    private var heightPx = 0
    var resolution = 1f
        private set
    val pixelsPerUnit: Float
        get() = 1f / resolution

    /** The initial scale of images on this texture. */
    var defaultScale = 1f
        private set
    var resolutionIndex = -1
        private set
    var mode = 0
    var isReady = false
        private set
    var isDisposed = false
        private set
    private var sourceName: String? = null
    private var filePath: String? = null
    /** Repeats the load that made this texture, e.g. after the GL context is lost. */
    private var taskFactory: TextureLoadTask.TaskFactory? = null

    val name: String
        get() = sourceName ?: filePath ?: "texture"

    /** The pixels given at creation (RGBA rows), if any. */
    var data: ByteArray? = null
        private set
    /** Counts the changes of the texture's content made by drawing into it. */
    var contentVersion = 0
        private set

    init {
        textureManager.register(this)
    }

    /** An empty texture of the given size, to be drawn into (a render target). */
    constructor(name: String, textureManager: TextureManager, width: Int, height: Int, bytesPerPixel: Int, flags: Int, x: Int) : this(textureManager) {
        setSourceName(name)
        upload(width, height, 1)
    }

    /** A texture of the given pixels. */
    constructor(textureManager: TextureManager, width: Int, height: Int, bytesPerPixel: Int, data: ByteArray, flags: Int) : this(textureManager) {
        this.data = data
        upload(width, height, 1)
    }

    fun getWidth(): Int = widthPx

    fun getHeight(): Int = heightPx

    /** Takes the decoded image's size and downscale; the texture is then ready. */
    fun upload(width: Int, height: Int, downscale: Int) {
        widthPx = width
        heightPx = height
        // The downscale is stored as resolution without a check, so a downscale of 0 gives an
        // infinite pixelsPerUnit.
        resolution = downscale.toFloat()
        isReady = true
    }

    fun setScale(scale: Float) {
        defaultScale = scale
    }

    fun setResolutionIndex(index: Int) {
        resolutionIndex = index
    }

    fun setSourceName(name: String?) {
        sourceName = name
    }

    fun setPath(path: String) {
        filePath = path
    }

    fun setTaskFactory(factory: TextureLoadTask.TaskFactory) {
        taskFactory = factory
    }

    fun bind(unit: Int) {
        textureManager.bind(this, unit)
    }

    /** Its content was drawn anew. */
    fun invalidate() {
        // Each redraw bumps the counter, so a reader holding an older value knows to refresh.
        contentVersion++
    }

    /** Frees the texture, as dispose does. */
    fun release() = dispose()

    fun dispose() {
        // A repeated dispose or release returns here, so the manager is unregistered only once.
        if (isDisposed) return
        isDisposed = true
        isReady = false
        textureManager.unregister(this)
    }
}
