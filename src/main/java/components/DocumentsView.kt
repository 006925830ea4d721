/*
 * Groups one user's document, mutation-queue, overlay and index stores, and rebuilds overlays from
 * the queued batches.
 */
package components

import model.Document
import persistence.SqlitePersistence
import pipeline.QueueStore

class DocumentsView(
    @JvmField val cache: SqlitePersistence.DocumentCache,
    @JvmField val queue: QueueStore,
    @JvmField val overlays: SqlitePersistence.OverlayCache,
    @JvmField val indexManager: SqlitePersistence.IndexManager,
    @JvmField val kind: Int
) {
    fun saveOverlays(docs: Map<String, Document>) {
        val batches = queue.allBatches()
        for (key in docs.keys) {
            // For each key, the highest batch id that writes it wins: batches 1 {a} and 2 {a, b}
            // save a and b from batch 2. Keys with no batch are skipped.
            val batch = batches.filter { key in it.writes }.maxByOrNull { it.batchId } ?: continue
            overlays.saveOverlay(batch.batchId, key, batch.writes[key])
        }
    }
}
