/*
 * Task base class that carries a TaskState, which subclasses or callers set and read. The state
 * starts null until setState is called.
 */
package app.tasks;

import rs.core.task.Task;

public abstract class StatefulTask extends Task {
    private TaskState state;

    public final TaskState getState() {
        return this.state;
    }

    public final void setState(TaskState state) {
        this.state = state;
    }
}
