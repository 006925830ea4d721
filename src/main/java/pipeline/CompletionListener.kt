/*
 * On task completion, kind 0 stores the task's result, or its exception on failure, in a
 * QueueStore's result field; other kinds do nothing.
 */
package pipeline

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class CompletionListener(@JvmField val kind: Int, @JvmField val owner: Any?, @JvmField val context: Any?) :
    OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> (owner as QueueStore).result = if (task.isSuccessful) task.result else task.exception
        }
    }
}
