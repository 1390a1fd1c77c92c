/*
 * Keeps its children in a list, some of them also in a list that must run in order, plus a
 * concurrent set of those whose finish was heard through childFinish on each child's
 * onFinishSignal. doStart starts every child that is neither running nor finished, holding a
 * successive child back while an earlier successive one is unfinished. Each heard finish starts
 * any child that became free and then rechecks completion. The group ends only once every child is
 * heard, with the first error in list order or as done; remove reruns the same check.
 */
package rs.core.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs its children (all at once, or one after another in "successive" mode) and finishes when
 * every child has finished, children added while it runs included. A child's error ends the
 * group with that error once all have finished; a cancelled child cancels the group.
 */
public class TaskGroup extends Task {
    private final List<Task> children = new ArrayList<>();
    private final List<Task> successive = new ArrayList<>();
    /**
     * The children whose finish the group has heard: a child counts as finished only once its
     * finish (callback included) is through, also when it finishes on another thread.
     */
    private final Set<Task> heard = ConcurrentHashMap.newKeySet();
    /** Children added in doInit wait for doStart. */
    private boolean childrenStarted;
    /** Children are watched through their finish signal, so their own finish callbacks stay theirs. */
    private final Function1<TaskEvent, Unit> childFinish = e -> {
        onChildFinish(e);
        return Unit.INSTANCE;
    };

    public void add(Task task) {
        add(task, false, null);
    }

    public void add(Task task, boolean flag, String mode) {
        // A duplicate add is ignored, so neither the listener nor the successive list ever holds
        // the same child twice.
        if (children.contains(task)) {
            return;
        }
        children.add(task);
        if (!task.onFinishSignal.has(childFinish)) {
            task.onFinishSignal.add(childFinish);
        }
        // A child that finished before it was added is marked heard here, because checkFinished
        // waits on heard rather than on isFinished.
        if (task.isFinished()) {
            heard.add(task);
        }
        if ("successive".equals(mode)) {
            successive.add(task);
        }
        // Before doStart, added children wait; a running group starts the new child at once,
        // subject to the successive order.
        if (isRunning() && childrenStarted) {
            startChildren();
        }
    }

    public void remove(Task task) {
        if (!children.remove(task)) {
            return;
        }
        successive.remove(task);
        heard.remove(task);
        task.onFinishSignal.remove(childFinish);
        // Removing the last unheard child can complete a running group.
        if (isRunning()) {
            checkFinished();
        }
    }

    public List<Task> getChildren() {
        return children;
    }

    @Override
    protected void doStart() {
        childrenStarted = true;
        startChildren();
        checkFinished();
    }

    private void startChildren() {
        // A copy is walked because starting a child can finish it at once and re-enter add, remove
        // or this method through the finish callback.
        for (Task child : new ArrayList<>(children)) {
            if (child.isFinished() || child.isRunning()) {
                continue;
            }
            if (successive.contains(child) && hasRunningSuccessive(child)) {
                continue;
            }
            child.start();
            // A child's start can end or cancel the group through onChildFinish, and then no
            // further children start.
            if (!isRunning()) {
                return;
            }
        }
    }

    /**
     * True when a successive child listed before the given one is unfinished. Example: with
     * successive [A, B, C], A finished and B running, the loop meets B first for C and returns
     * true, so C waits.
     */
    private boolean hasRunningSuccessive(Task before) {
        for (Task t : successive) {
            if (t == before) {
                return false;
            }
            if (!t.isFinished()) {
                return true;
            }
        }
        return false;
    }

    private void onChildFinish(TaskEvent event) {
        // A child removed meanwhile (a retry drops the failed ones) no longer counts.
        if (!children.contains(event.getTask())) {
            return;
        }
        heard.add(event.getTask());
        // The finish still counts as heard, but a group that is stopped or cancelled reacts no
        // further.
        if (!isRunning() || isCancelled()) {
            return;
        }
        // A cancelled child cancels the whole group, whose doCancel then cancels the other running
        // children.
        if (event.getTask().isCancelled()) {
            cancel();
            return;
        }
        // Starting first lets a successive child freed by this finish begin; the check then
        // returns early while any child is unheard.
        startChildren();
        checkFinished();
    }

    private void checkFinished() {
        if (!isRunning()) {
            return;
        }
        Throwable firstError = null;
        // Returns at the first unheard child, so errors are only weighed once all are heard, and
        // the first in list order wins. With no children the group is done at once.
        for (Task child : children) {
            if (!heard.contains(child)) {
                return;
            }
            if (firstError == null && child.getError() != null) {
                firstError = child.getError();
            }
        }
        if (firstError != null) {
            errorFinish(firstError);
        } else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        for (Task child : new ArrayList<>(children)) {
            if (child.isRunning()) {
                child.cancel();
            }
        }
    }

    @Override
    protected void doDispose() {
        // Every child is disposed, finished or not, so the group's disposal ends its children's
        // lifetime too.
        for (Task child : new ArrayList<>(children)) {
            child.dispose();
        }
    }
}
