/*
 * Three-step lifecycle of a task: idle, then running, then finished.
 */
package app.tasks;

public enum TaskState {
    IDLE,
    RUNNING,
    FINISHED
}
