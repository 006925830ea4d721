/*
 * Drives DispatchRunnable with one payload per kind number, either on the test thread or on the
 * TaskQueue thread. It checks the side effects each kind leaves on handlers, lifecycle state,
 * SQLite tables, streams, trackers and stored preferences.
 */
package app.dispatch

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import async.TaskQueue
import async.TimerId
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.v_2
import components.HandlerKey
import components.IntentTask
import executors.SerialExecutor
import holders.EngineHolder
import holders.StateHolder
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.q_2
import java.io.ByteArrayInputStream
import jobs.JobDispatcher
import migrations.Migration
import operations.OperationRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import persistence.GarbageCollector
import persistence.IndexBackfiller
import persistence.LruParams
import persistence.SqlitePersistence
import pipeline.QueueStore
import pipeline.RequestContext
import plugins.Delegator
import readers.AsyncReader
import remote.Connection
import remote.OnlineStateTracker
import remote.Stream
import remote.StreamState
import scheduling.ScheduledTask
import scheduling.StreamObserver
import session.ConnectionMonitor
import session.DispatchOwner
import session.Worker
import ui.DeferredCall
import ui.PendingAction
import util.PersistedQueue
import util.TaskFunction

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    /**
     * Each test gets a fresh in-memory database, with the schema already applied by
     * SqlitePersistence's init.
     */
    private val persistence = SqlitePersistence(SQLiteDatabase.create(null))
    private val queue = TaskQueue()
    private val seen = ArrayList<Any?>()

    /**
     * Runs on the test thread, so kinds that assert they are on the queue thread fail here.
     */
    private fun run(payload: Any?, kind: Int) = DispatchRunnable(payload, kind).run()

    /**
     * Runs the payload on the queue's single thread and blocks until it finishes; a failure comes
     * back wrapped in ExecutionException.
     */
    private fun onQueue(payload: Any?, kind: Int) = queue.executor.submit(DispatchRunnable(payload, kind)).get()

    /**
     * Renders each row as comma-joined columns with NULL shown as -, for example u1,b,2,-.
     */
    private fun rows(sql: String) = persistence.db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) ?: "-" } else null }.toList()
    }

    @Test fun handedInCallbacksAndStandInsRun() {
        // The expected list starts with 1, the message's what value, which arrives only once the
        // main looper is idled.
        run(Handler(Looper.getMainLooper()) { seen.add(it.what) }, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Only the inner delegator's dispatch records 3, so kind 3 must call dispatch on the
        // payload's delegate and not on the payload itself.
        run(object : Delegator(object : Delegator(null) { override fun dispatch() { seen.add(3) } }) { override fun dispatch() {} }, 3)
        run(OperationRunner { seen.add(4) }, 4)
        val action = PendingAction { seen.add(7) }
        run(action, 7)
        // Running the same PendingAction twice must record 7 only once.
        run(action, 7)
        run(DeferredCall { seen.add(8) }, 8)
        run(AsyncReader { seen.add(19) }, 19)
        run(Worker { seen.add(25) }, 25)
        assertEquals(listOf(1, 3, 4, 7, 8, 19, 25), seen)
        // One map entry per flag value; kind 2 must start sync only when the handler is enabled.
        val messaging = listOf(true, false).map { enabled ->
            FirebaseMessaging().also { run(mapOf(HandlerKey(HandlerKey.Handler(it, enabled)) to 0).entries.first(), 2) }
        }
        assertEquals(listOf(true, false), messaging.map { it.syncStarted })
        val jni = FlutterJNI()
        run(EngineHolder(EngineHolder.Engine(jni)), 5)
        val storage = v_2 { throw IllegalStateException() }
        // Kind 10 must let the lambda's exception escape and still set finished, as the final
        // assertion checks.
        assertThrows(IllegalStateException::class.java) { run(storage, 10) }
        val platform = q_2()
        run(platform, 16)
        // Kind 20 must drain the stream and then close it, so 20 is recorded last and nothing
        // stays available.
        val stream = object : ByteArrayInputStream(ByteArray(3)) { override fun close() { seen.add(20) } }
        run(stream, 20)
        assertTrue(jni.fontManagerPrefetched && storage.finished && platform.value == false && seen.last() == 20 && stream.available() == 0)
    }

    @Test fun dispatchersRunQueuedJobsInOrder() {
        // The SerialExecutor's delegate runs jobs inline, so queued jobs run on the calling
        // thread.
        val dispatcher = JobDispatcher(SerialExecutor { it.run() }, Handler(Looper.getMainLooper()))
        dispatcher.jobs.addAll(listOf(Runnable { seen.add(1) }, Runnable { seen.add(2) }))
        run(dispatcher, 1)
        dispatcher.jobs.add(Runnable { seen.add(3) })
        // Kind -1 must reach the same dispatcher through DispatchOwner. The looper is idled before
        // the order 1, 2, 3 is checked.
        run(DispatchOwner(dispatcher), -1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2, 3), seen)
    }

    @Test fun lifecyclePausesAndStopsOnlyWithoutResumedActivity() {
        val owner = ProcessLifecycleOwner()
        // With one resumed activity, kind 6 must leave the state RESUMED; with the counter at zero
        // it must move to CREATED.
        owner.registry.currentState = Lifecycle.State.RESUMED
        owner.resumedCounter = 1
        owner.pauseSent = false
        run(owner, 6)
        assertEquals(Lifecycle.State.RESUMED, owner.registry.currentState)
        owner.resumedCounter = 0
        run(owner, 6)
        assertEquals(Lifecycle.State.CREATED, owner.registry.currentState)
    }

    @Test fun queueStorePutsTaskResultOrException() {
        val failure = IllegalStateException()
        for ((outcome, expected) in listOf(Tasks.forResult<Any?>("done") to "done", Tasks.forException<Any?>(failure) to failure)) {
            // The function records the settings of the RequestContext it receives, which must be
            // the Connection's, and returns the prepared task.
            val store = QueueStore(Connection("settings"), TaskFunction { seen.add((it as RequestContext).settings); outcome }, queue)
            run(store, 9)
            // An empty task on the single-thread queue runs after any completion work queued
            // earlier, so the result is in place once get returns.
            queue.executor.submit {}.get()
            assertEquals(expected, store.result)
        }
        assertEquals(listOf("settings", "settings"), seen)
    }

    @Test fun backfillAndGarbageCollectionRescheduleThroughTheQueue() {
        // Columns are path, contents and sequence_number. d has NULL contents, so it is never
        // indexed.
        persistence.db.execSQL("INSERT INTO remote_documents VALUES ('a', '1', 1), ('b', '2', 2), ('c', '3', 3), ('d', NULL, 4)")
        // The mutation on a keeps it out of garbage collection.
        persistence.db.execSQL("INSERT INTO mutations VALUES ('u', 1, 'a', '1')")
        // With a batch size of 2, the first pass indexes two of the three documents that have
        // contents.
        val task = ScheduledTask(IndexBackfiller(persistence, 2), queue)
        onQueue(task, 11)
        assertEquals(2, rows("SELECT path FROM index_entries").size)
        val next = task.action as ScheduledTask
        // Off the queue thread, the rescheduled task must fail its thread check.
        assertThrows(AssertionError::class.java) { run(next, 18) }
        onQueue(next, 18)
        // The second pass indexes c and replaces task.action with a fresh scheduled task; running
        // the done task again must leave task.action unchanged.
        val after = task.action
        onQueue(next, 18) // already done: skipped
        assertEquals(listOf("a", "b", "c"), rows("SELECT path FROM index_entries ORDER BY path"))
        assertTrue(after !== next && after === task.action && next.timerId == TimerId.INDEX_BACKFILL)
        val holder = StateHolder(GarbageCollector(persistence), LruParams(50), queue)
        // Collecting 50% of 4 rows picks a and b by sequence number; a has a mutation, so only b
        // is deleted.
        onQueue(holder, 12)
        assertEquals(listOf("a", "c", "d"), rows("SELECT path FROM remote_documents ORDER BY path"))
        // The pass must mark the holder active and schedule the next pass under
        // GARBAGE_COLLECTION.
        assertTrue(holder.active && (holder.scheduled as ScheduledTask).timerId == TimerId.GARBAGE_COLLECTION)
    }

    @Test fun overlaysAreRebuiltOnlyWithTheMarker() {
        persistence.db.execSQL("INSERT INTO mutation_queues VALUES ('u1'), ('u2')")
        persistence.db.execSQL("INSERT INTO mutations VALUES ('u1', 1, 'a', 'x1'), ('u1', 2, 'a', 'x2'), ('u1', 2, 'b', NULL), ('u2', 3, 'a', 'y')")
        // Without the BUILD_OVERLAYS marker row, the migration must write nothing.
        run(Migration(persistence), 13)
        assertEquals(listOf<String>(), rows("SELECT * FROM document_overlays"))
        persistence.db.execSQL("INSERT INTO data_migrations VALUES ('BUILD_OVERLAYS')")
        run(Migration(persistence), 13)
        // For each user, every path takes its highest batch: u1's a comes from batch 2, b's NULL
        // write is kept and u2 is handled separately. The marker is then deleted.
        assertEquals(listOf("u1,a,2,x2", "u1,b,2,-", "u2,a,3,y"), rows("SELECT * FROM document_overlays ORDER BY uid, path"))
        assertEquals(listOf<String>(), rows("SELECT * FROM data_migrations"))
    }

    @Test fun openStreamSchedulesOneHealthCheckThatMakesItHealthy() {
        val stream = Stream(queue)
        // A non-zero delay shows whether opening the stream resets the backoff.
        stream.backoff.currentDelayMs = 500
        run(StreamObserver(stream), 14)
        val check = stream.healthCheck
        // Opening the stream a second time must not schedule another health check.
        run(StreamObserver(stream), 14)
        assertTrue(check === stream.healthCheck && stream.state == StreamState.Open && stream.backoff.currentDelayMs == 0L)
        // Running on the queue lets the check's thread assertion pass; the check makes the stream
        // Healthy and clears itself.
        onQueue(check, 18)
        assertTrue(stream.state == StreamState.Healthy && stream.healthCheck == null)
    }

    @Test fun onlineStateTimerFiresOnlyInState1() {
        val tracker = OnlineStateTracker()
        tracker.state = 1
        // Kind 15 must move state 1 to 3 and fail an assertion in any other state.
        run(tracker, 15)
        assertEquals(3, tracker.state)
        assertThrows(AssertionError::class.java) { run(tracker, 15) }
    }

    @Test fun throwablesAreRethrownWrapped() {
        val oom = OutOfMemoryError()
        // An Error must come back as an OutOfMemoryError that wraps it; any other throwable comes
        // back as a RuntimeException that wraps it.
        assertSame(oom, assertThrows(OutOfMemoryError::class.java) { run(oom, 17) }.cause)
        val other = IllegalStateException()
        assertSame(other, assertThrows(RuntimeException::class.java) { run(other, 17) }.cause)
    }

    @Test fun persistedQueueIntentTaskAndConnectionMonitor() {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("queue", 0)
        val persisted = PersistedQueue(preferences, "items", ",")
        persisted.items.addAll(listOf("a", "b"))
        run(persisted, 21)
        // Every item is written followed by the separator, including the last one.
        assertEquals("a,b,", preferences.getString("items", null))
        val completion = TaskCompletionSource<Any?>()
        // Two runs against one completion source must not fail; the task succeeds and the intent's
        // action is logged.
        repeat(2) { run(IntentTask(Intent("act"), completion), 22) }
        assertTrue(completion.task.isSuccessful && ShadowLog.getLogsForTag("FirebaseMessaging")[0].msg.contains("act"))
        val connection = Connection(null)
        // Kind 24 must clear pending whether or not the monitor has a connection, and close the
        // connection when there is one.
        for (monitor in listOf(ConnectionMonitor(connection), ConnectionMonitor(null))) {
            monitor.pending = Any()
            run(monitor, 24)
            assertNull(monitor.pending)
        }
        assertTrue(connection.state.closed)
    }
}
