/*
 * Owns one landscape's context, view, texture and thread controllers, and its parts. The lifecycle
 * runs addPart for each part (which inits it), then preload to gather their load tasks into one
 * unstarted group, then start. Loads count up and down in pendingLoads, and watched tasks drop out
 * as they finish. dispose runs once: it cancels the watched tasks left, then disposes the parts,
 * the thread controller and the view.
 */
package landscape;

import context.LandscapeContext;
import java.util.ArrayList;
import java.util.List;
import rs.core.task.Task;
import rs.core.task.TaskGroup;
import rs.core.thread.ThreadController;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import season.LandscapePart;
import yo.lib.mp.gl.landscape.core.LandscapeView;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A landscape: its info, the folder its files are read from, the context it shows, its view and
 * its parts. Parts are added, preloaded (preload()), then started and attached (start()). Loads
 * in progress are counted by startLoading()/finishLoading(); watched tasks are cancelled on
 * dispose.
 */
public class Landscape {
    private final Renderer renderer;
    private final LandscapeInfo info;
    private final String dirPath;
    private final LandscapeContext context = new LandscapeContext();
    private final LandscapeView view;
    private final TextureController textureController = new TextureController();
    private final ThreadController threadController = new ThreadController();
    private final List<LandscapePart> parts = new ArrayList<>();
    private final List<Task> watchedTasks = new ArrayList<>();
    /**
     * Loads in progress; never below zero, as finishLoading checks.
     */
    private int pendingLoads;
    private boolean disposed;

    public Landscape(Renderer renderer, LandscapeInfo info, String dirPath) {
        this.renderer = renderer;
        this.info = info;
        this.dirPath = dirPath;
        // Made last, so the view, which receives this landscape, finds renderer, info and dirPath
        // set; field initializers such as context ran before this body.
        view = new LandscapeView(this);
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public String getDirPath() {
        return dirPath;
    }

    public LandscapeContext getContext() {
        return context;
    }

    public LandscapeView getView() {
        return view;
    }

    /** The stage the view is on, or null. */
    public Stage getStage() {
        return view.getStage();
    }

    public TextureController getTextureController() {
        return textureController;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void addPart(LandscapePart part) {
        parts.add(part);
        // Parts are inited in add order as they are added, before preload.
        part.init(this);
    }

    /** A group of the parts' preload tasks (not started). */
    public Task preload() {
        TaskGroup group = new TaskGroup();
        group.setName("Landscape.preload");
        for (LandscapePart part : parts) {
            Task task = part.createPreloadTask();
            // A part with nothing to load returns null and is left out, so the group can be empty.
            if (task != null) {
                group.add(task);
            }
        }
        return group;
    }

    public void start() {
        for (LandscapePart part : parts) {
            part.start();
        }
        // A second pass: every part has started before the first attach.
        for (LandscapePart part : parts) {
            part.attach();
        }
    }

    public void startLoading() {
        pendingLoads++;
    }

    public void finishLoading() {
        if (pendingLoads == 0) {
            throw new IllegalStateException("finishLoading() without startLoading()");
        }
        pendingLoads--;
    }

    public boolean isLoading() {
        return pendingLoads != 0;
    }

    /** A running task of this landscape: it is cancelled if still running at dispose. */
    public void watchTask(Task task) {
        watchedTasks.add(task);
        // A finished task removes itself; the Java lambda returns Unit for the Kotlin signal type.
        task.onFinishSignal.addOnce(e -> {
            watchedTasks.remove(task);
            return kotlin.Unit.INSTANCE;
        });
    }

    public void dispose() {
        // Repeated calls do nothing.
        if (disposed) {
            return;
        }
        // Iterates a copy, so a finish handler removing a task during cancel cannot disturb the
        // loop.
        for (Task task : new ArrayList<>(watchedTasks)) {
            task.cancel();
        }
        for (LandscapePart part : parts) {
            part.dispose();
        }
        threadController.dispose();
        view.dispose();
        // Set last, so isDisposed is still false while the parts and the view dispose.
        disposed = true;
    }
}
