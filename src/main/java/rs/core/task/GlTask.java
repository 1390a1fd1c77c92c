package rs.core.task;

/** A task whose work runs on the GL (render) thread; it ends when done() is called. */
public class GlTask extends Task {
}
