/*
 * Keeps a user's mutation batches and a result. allBatches returns a copy, so callers cannot
 * change the stored list.
 */
package pipeline

import model.MutationBatch

class QueueStore(@JvmField val source: Any?, @JvmField val operation: Any?, @JvmField val queue: Any?) {
    @JvmField val batches = ArrayList<MutationBatch>()
    @JvmField var result: Any? = null

    fun allBatches() = ArrayList(batches)
}
