/*
 * Each call copies up to maxDocumentsToProcess not-yet-indexed paths with non-null contents into
 * index_entries and returns how many it inserted. backfillDelayMs is one minute.
 */
package persistence

import java.util.concurrent.TimeUnit

class IndexBackfiller(@JvmField val persistence: SqlitePersistence, @JvmField val maxDocumentsToProcess: Int = 50) {
    fun writeIndexEntries() = persistence.execute(
        "INSERT INTO index_entries SELECT path FROM remote_documents WHERE contents IS NOT NULL AND path NOT IN (SELECT path FROM index_entries) LIMIT ?",
        maxDocumentsToProcess
    )

    companion object {
        @JvmField val backfillDelayMs = TimeUnit.SECONDS.toMillis(60)
    }
}
