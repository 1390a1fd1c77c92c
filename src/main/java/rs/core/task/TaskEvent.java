/*
 * Wraps the finishing task for onFinishSignal listeners, which read it through getTask.
 */
package rs.core.task;

public class TaskEvent {
    private final Task task;

    public TaskEvent(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
