/*
 * Drives a task through start, run and a single ending. start() is ignored once the task has
 * started, and every ending path goes through finish(), which sets the state before calling
 * doFinish, the callback and onFinishSignal. Subclasses put their work in the do- hooks and end it
 * with done() or errorFinish(). retry() re-enters a finished task through doRetry, and dispose()
 * cancels a running task before doDispose.
 */
package rs.core.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.core.event.Signal;

/**
 * An async job. start() runs doInit() then doStart(); done(), errorFinish() and cancel() each
 * end it once: doFinish, the finish callback and then the finish signal are called once.
 */
public class Task {
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    private String name;
    private boolean started;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private boolean disposed;
    private boolean userCanRetryAfterError;
    private Throwable error;
    private Callback onFinishCallback;
    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Callback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(Callback callback) {
        onFinishCallback = callback;
    }

    public void setOnFinishCallbackFun(Function1<TaskEvent, Unit> fun) {
        onFinishCallback = fun == null ? null : fun::invoke;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * True only for a finished task that was neither cancelled nor given an error, so a running
     * task is never a success.
     */
    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public Throwable getError() {
        return error;
    }

    public boolean getUserCanRetryAfterError() {
        return userCanRetryAfterError;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        running = true;
        onStartSignal.dispatch(new TaskEvent(this));
        doInit();
        // doInit may already have ended the task, for example with errorFinish, and then doStart
        // is skipped.
        if (!finished) {
            doStart();
        }
    }

    /** Ends the task with success. */
    public void done() {
        finish();
    }

    public void errorFinish(Throwable e) {
        // Only the first ending counts: a late error does not overwrite the outcome of a finished
        // task.
        if (finished) {
            return;
        }
        error = e;
        finish();
    }

    public void cancel() {
        if (finished) {
            return;
        }
        // Set before doCancel so that the hook sees the task as cancelled; a later done() then
        // finds the task finished and is ignored.
        cancelled = true;
        doCancel();
        finish();
    }

    /** Runs a finished task again: after an error only where the user may retry. */
    public void retry() {
        // A running task cannot be retried. A task that ended with an error retries only when
        // userCanRetryAfterError is set, while any other idle task goes ahead without doInit and
        // without onStartSignal.
        if (running || (error != null && !userCanRetryAfterError)) {
            return;
        }
        // Captured before the error is cleared, so doRetry can tell a retry after an error from
        // one after success or cancel.
        boolean afterError = error != null;
        started = true;
        running = true;
        finished = false;
        cancelled = false;
        error = null;
        doRetry(afterError);
    }

    private void finish() {
        if (finished) {
            return;
        }
        // The state is set before the hooks run, so a hook that calls done or cancel again returns
        // at once.
        finished = true;
        running = false;
        TaskEvent event = new TaskEvent(this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        onFinishSignal.dispatch(event);
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        if (running) {
            // A running task is cancelled first, so doCancel and the finish notifications run
            // before doDispose.
            cancel();
        }
        disposed = true;
        doDispose();
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doRetry(boolean afterError) {
        doStart();
    }

    protected void doFinish(TaskEvent e) {
    }

    protected void doDispose() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (name != null ? "(" + name + ")" : "");
    }
}
