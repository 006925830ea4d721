package async

import app.dispatch.DispatchRunnable
import checks.Assertions
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import scheduling.ScheduledTask

class TaskQueue {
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
        task.handle = executor.schedule(DispatchRunnable(task, 18), delayMs, TimeUnit.MILLISECONDS)
        return task
    }

    fun verifyCurrentThread() =
        Assertions.hardAssert("We are running on the wrong thread", Thread.currentThread() === thread)
}
