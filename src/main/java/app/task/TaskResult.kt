package app.task

/** How a step ended: [isSuccess] false when it was cancelled. */
class TaskResult(val isSuccess: Boolean)
