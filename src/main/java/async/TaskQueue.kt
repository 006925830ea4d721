/*
 * Runs work on the one daemon thread of a single-thread scheduled executor and records that thread
 * so verifyCurrentThread can assert callers are on it. schedule wraps a Runnable in a
 * ScheduledTask, runs it through a kind-18 DispatchRunnable inside a FutureTask, and delays it on
 * that executor.
 */
package async

import app.dispatch.DispatchRunnable
import checks.Assertions
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import scheduling.ScheduledTask

class TaskQueue {
    /**
     * The thread factory sets this field; it is volatile so checks on other threads see the value
     * the factory wrote.
     */
    @Volatile private var thread: Thread? = null
    @JvmField val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).apply {
            isDaemon = true
            thread = this
        }
    }

    fun schedule(timerId: TimerId, delayMs: Long, runnable: Runnable): ScheduledTask {
        val task = ScheduledTask(this, null)
        task.action = runnable
        task.timerId = timerId
        // The handle is set before the task can run, so a task due at once is not taken as cancelled.
        val future = FutureTask<Any?>(DispatchRunnable(task, 18), null)
        task.handle = future
        executor.schedule(future, delayMs, TimeUnit.MILLISECONDS)
        return task
    }

    fun verifyCurrentThread() =
        Assertions.hardAssert("We are running on the wrong thread", Thread.currentThread() === thread)
}
