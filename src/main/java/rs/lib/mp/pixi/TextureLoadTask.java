/*
 * The base of texture loads, built as a task group. It holds the target BaseTexture and the upload
 * settings that callers set before it runs, while subclasses do the actual read. On retry, the
 * child steps of a failed run are dropped so that the next run can add its own.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import memory.MemoryHint;
import rs.core.task.Task;
import rs.core.task.TaskGroup;

/**
 * Loads an image into a BaseTexture: the one passed in, or a new one of the renderer, which
 * exists from the start so that a failed load can still free it. Quality, filter (size limit),
 * mipmaps, options and memory hint are kept for the texture upload. It is a group: a load may run
 * steps (download, decode) as children.
 */
public class TextureLoadTask extends TaskGroup {
    /** Builds a load that repeats this one; the texture keeps it (BaseTexture.setTaskFactory). */
    public abstract static class TaskFactory {
        public abstract TextureLoadTask createTask();
    }

    private BaseTexture texture;
    private int textureScale = 1;
    /**
     * Starts true. This class only stores the flag.
     */
    private boolean enabled = true;
    private int quality;
    /**
     * Starts at -1, while the other settings start at zero, false or null.
     */
    private int textureFilter = -1;
    private boolean mipmaps;
    private BaseTexture textureOptions;
    private MemoryHint memoryHint;
    private int flags;

    public BaseTexture getTexture() {
        return texture;
    }

    /**
     * For callers that need the texture: throws IllegalStateException when none is set, where
     * getTexture would return null.
     */
    public BaseTexture requireTexture() {
        if (texture == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return texture;
    }

    /** Texture options bitmask for the upload (filtering, repeat, mipmaps). */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setTexture(BaseTexture texture) {
        this.texture = texture;
    }

    /** Downscale factor of the decoded image (1 = full size). */
    public int getTextureScale() {
        return textureScale;
    }

    public void setTextureScale(int textureScale) {
        this.textureScale = textureScale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setTextureFilter(int textureFilter) {
        this.textureFilter = textureFilter;
    }

    public void setMipmaps(boolean mipmaps) {
        this.mipmaps = mipmaps;
    }

    public void setTextureOptions(BaseTexture textureOptions) {
        this.textureOptions = textureOptions;
    }

    public void setMemoryHint(MemoryHint memoryHint) {
        this.memoryHint = memoryHint;
    }

    /** A retry forgets the steps that failed: doRetry runs the load again. */
    @Override
    public void retry() {
        // Pruning happens only when the load has stopped, failed, and the user is allowed to
        // retry. Otherwise the call goes straight to super.
        if (!isRunning() && getError() != null && getUserCanRetryAfterError()) {
            // Iterates a copy because remove changes the children list during the loop.
            for (Task child : new ArrayList<>(getChildren())) {
                // Children that finished without an error stay in the group.
                if (child.getError() != null) {
                    remove(child);
                }
            }
        }
        // Called in every case, after any pruning, so the base group decides whether the retry
        // runs.
        super.retry();
    }
}
