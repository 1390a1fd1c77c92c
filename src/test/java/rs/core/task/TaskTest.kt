/*
 * Exercises the Task life cycle and TaskGroup's bookkeeping of its children. A task finishes once,
 * by done, errorFinish or cancel, and its finish callback runs only on that first finish. A group
 * starts with its children and ends only when every child, including one added while it runs, has
 * finished and its callback has returned. A failed child's error becomes the group's error.
 * Successive children run one after another, and cancelling the group cancels running children.
 */
package rs.core.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskTest {
    /**
     * Counts how often the finish callback fires, so repeated finishing calls can be checked.
     */
    private class Counted : Task() {
        var finishes = 0

        init {
            onFinishCallback = Task.Callback { finishes++ }
        }
    }

    @Test
    fun finishCallbackIsCalledOnceOnSuccessErrorAndCancel() {
        // The second done and the cancel after done are ignored: one finish, still a success.
        val ok = Counted().apply { start(); done(); done(); cancel() }
        assertEquals(1, ok.finishes)
        assertTrue(ok.isSuccess)

        val failure = IllegalStateException("x")
        // The done after the error neither re-finishes the task nor clears the error.
        val failed = Counted().apply { start(); errorFinish(failure); done() }
        assertEquals(1, failed.finishes)
        assertSame(failure, failed.error)
        assertFalse(failed.isSuccess)

        val cancelled = Counted().apply { start(); cancel(); cancel() }
        assertEquals(1, cancelled.finishes)
        assertTrue(cancelled.isCancelled)
        assertFalse(cancelled.isRunning)
    }

    @Test
    fun groupFinishesWhenAllChildrenHaveIncludingLateOnes() {
        val a = Task()
        val b = Task()
        val late = Task()
        var finishes = 0
        val group = TaskGroup().apply {
            add(a)
            add(b)
            onFinishCallback = Task.Callback { finishes++ }
            start()
        }
        a.done()
        // Adding a child to a running group starts it and keeps the group open, so b finishing is
        // not enough to end it.
        group.add(late)
        b.done()
        assertFalse(group.isFinished)
        assertTrue(late.isRunning)
        late.done()
        assertTrue(group.isSuccess)
        assertEquals(1, finishes)
    }

    @Test
    fun groupWithAFailedChildEndsWithItsError() {
        val a = Task()
        val b = Task()
        val group = TaskGroup().apply { add(a); add(b); start() }
        val failure = RuntimeException("load")
        // A failed child does not end the group while b still runs; once b is done the group ends
        // with that child's error.
        a.errorFinish(failure)
        assertFalse(group.isFinished)
        b.done()
        assertSame(failure, group.error)
    }

    @Test
    fun cancellingAGroupCancelsRunningChildren() {
        val a = Task()
        val group = TaskGroup().apply { add(a); start() }
        group.cancel()
        assertTrue(a.isCancelled)
        assertTrue(group.isCancelled)
    }

    @Test
    fun successiveChildrenRunOneAfterAnother() {
        val a = Task()
        val b = Task()
        // Children added as successive wait their turn: b starts only when a is done.
        val group = TaskGroup().apply { add(a, false, "successive"); add(b, false, "successive"); start() }
        assertTrue(a.isRunning)
        assertFalse(b.isStarted)
        a.done()
        assertTrue(b.isRunning)
        b.done()
        assertTrue(group.isSuccess)
    }

    @Test
    fun aGroupThatFailedBeforeStartingHearsTheChildrenOfItsRetry() {
        val child = Task()
        val group = object : TaskGroup() {
            // The group fails during its own start; retry then calls doRetry, which adds and
            // starts a child that the group must still hear.
            override fun doInit() = errorFinish(RuntimeException("download"))

            override fun doRetry(afterError: Boolean) {
                add(child)
                child.start()
            }
        }
        // Retry is allowed after an error only with this flag set.
        group.userCanRetryAfterError = true
        group.start()
        group.retry()
        child.done()
        assertTrue(group.isSuccess)
    }

    @Test
    fun aChildCountsAsFinishedOnlyOnceItsFinishCallbackIsThrough() {
        val a = Task()
        val c = Task()
        val next = Task()
        val group = TaskGroup().apply { add(a); add(c); start() }
        // The callback queues the next step; the group must not end in between.
        a.onFinishCallback = Task.Callback {
            // Removing c and adding next inside a's callback leaves next as the only open child,
            // so the group waits for it.
            group.remove(c)
            group.add(next)
        }
        a.done()
        assertFalse(group.isFinished)
        next.done()
        assertTrue(group.isSuccess)
    }
}
