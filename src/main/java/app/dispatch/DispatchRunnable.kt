/*
 * Runs one of twenty-six numbered branches or a fallback, picked by the integer kind, each of
 * which casts the untyped payload to the type that branch expects and acts on it. The branches
 * cover lifecycle events, stream and connection state, recurring persistence jobs, a one-time
 * overlay migration and writing a string queue to preferences. Branches 11 and 12 schedule a new
 * DispatchRunnable with the same payload and kind, so a single run starts a repeating loop. A
 * payload whose runtime type does not match its kind throws ClassCastException inside run.
 */
package app.dispatch

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import async.TaskQueue
import async.TimerId

import auth.User

import callbacks.CallbackRunnable

import checks.Assertions

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

import components.DocumentsView
import components.HandlerKey
import components.IntentTask

import executors.SerialExecutor

import holders.EngineHolder
import holders.StateHolder

import io.flutter.embedding.engine.FlutterJNI

import java.io.InputStream
import java.util.HashSet

import jobs.JobAction
import jobs.JobDispatcher

import logging.Logger

import migrations.Migration

import operations.OperationRunner

import org.apache.tika.parser.external.ExternalParser

import persistence.GarbageCollector
import persistence.IndexBackfiller
import persistence.LruParams
import persistence.RowConsumer
import persistence.SqlitePersistence

import pipeline.CompletionListener
import pipeline.QueueStore
import pipeline.RequestContext

import plugins.Delegator

import readers.AsyncReader

import remote.Connection
import remote.OnlineStateTracker
import remote.Stream
import remote.StreamState
import remote.StreamTask

import scheduling.ScheduledTask
import scheduling.StreamObserver

import session.ConnectionMonitor
import session.DispatchOwner
import session.Worker

import tasks.TaskRunnable

import util.PersistedQueue
import util.TaskFunction

import widgets.Placeholder

/** Runs one of several small tasks on [payload], chosen by [kind]. */
class DispatchRunnable(@JvmField val payload: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Takes kind first, discards extra and passes only payload and kind to the primary
     * constructor.
     */
    constructor(kind: Int, payload: Any?, extra: Any?) : this(payload, kind)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0..25, including negative values, falls to the else branch, which
        // expects a DispatchOwner.
        when (kind) {
            0 -> (payload as MessageHandler).sendEmptyMessage(1)
            1 -> {
                val dispatcher = payload as JobDispatcher
                (dispatcher.executor as SerialExecutor).submit(CallbackRunnable(dispatcher, 4))
            }
            2 -> {
                // The payload is a map entry; only its key is read, and the handler is taken from
                // it.
                val holder = ((payload as Map.Entry<*, *>).key as HandlerKey).handler
                if (holder.isEnabled()) {
                    val messaging = holder.instance as FirebaseMessaging
                    FirebaseMessaging.l
                    messaging.k()
                }
            }
            3 -> {
                val delegator = payload as Delegator
                (delegator.delegate as Delegator).dispatch()
            }
            4 -> {
                val runner = payload as OperationRunner
                runner.perform(null)
            }
            5 -> {
                val holder = payload as EngineHolder
                (holder.engine.instance as FlutterJNI).prefetchDefaultFontManager()
            }
            6 -> {
                val owner = payload as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE fires only when no activity is resumed, and ON_STOP only when none is
                // started and a pause was sent. With resumedCounter 0 and startedCounter 1 only
                // ON_PAUSE fires; with both 0, ON_PAUSE then ON_STOP fire in one run, because
                // pauseSent is set before the second check.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            7 -> {
                val action = payload as ui.PendingAction
                action.pending?.run()
                // Clearing the field after running it means a second run of this branch finds null
                // and does nothing.
                action.pending = null
            }
            8 -> ui.DeferredCall.handle(payload as ui.DeferredCall)
            9 -> {
                val store = payload as QueueStore
                val connection = store.source as Connection
                // The context is built from the connection settings and passed both to the
                // operation and to the completion listener, which runs on the queue's executor.
                val context = RequestContext(connection.settings)
                ((store.operation as TaskFunction).apply(context) as Task<Any?>)
                    .addOnCompleteListener((store.queue as TaskQueue).executor, CompletionListener(0, store, context))
            }
            10 -> {
                val i = payload as com.google.firebase.storage.v_2
                try {
                    i.k()
                } finally {
                    // The finally block makes this call run even when the call above throws.
                    i.a()
                }
            }
            11 -> {
                val task = payload as ScheduledTask
                val backfiller = task.owner as IndexBackfiller
                val count = backfiller.persistence.runTransaction("Backfill Indexes", CallbackRunnable(backfiller, 15))
                Logger.log(1, "IndexBackfiller", "Documents written: %s", count)
                // Stores the handle of the next run in task.action, scheduled after the backfill
                // delay under INDEX_BACKFILL.
                task.action = (task.handle as TaskQueue).schedule(TimerId.INDEX_BACKFILL, IndexBackfiller.backfillDelayMs, DispatchRunnable(task, 11))
            }
            12 -> {
                val holder = payload as StateHolder
                val collector = holder.target as GarbageCollector
                val params = holder.instance as LruParams
                collector.persistence.runTransaction(
                    "Collect garbage",
                    JobAction(6, collector, params)
                )
                // The flag is set only after the transaction returns, and the next run is then
                // scheduled after the collection delay.
                holder.active = true
                holder.scheduled = (holder.queue as TaskQueue).schedule(TimerId.GARBAGE_COLLECTION, LruParams.collectionDelayMs, DispatchRunnable(holder, 12))
            }
            13 -> {
                val migration = payload as Migration
                // A one-element array lets the RowConsumer set the flag while rows are read; the
                // migration body runs only when it ends up true.
                val found = arrayOf(false)
                val persistence = migration.persistence as SqlitePersistence
                persistence.query("SELECT migration_name FROM data_migrations")
                    .forEachRow(RowConsumer(found, 1))
                if (found[0]) {
                    val uids = HashSet<String>()
                    persistence.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use { cursor ->
                        while (cursor.moveToNext()) {
                            uids.add(cursor.getString(0))
                        }
                    }
                    val cache = persistence.documentCache
                    // For each user, keys from every mutation batch are merged into one set, so a
                    // key that appears in several batches is fetched and saved only once.
                    uids.forEach { uid ->
                        val user = User(uid)
                        val queue = persistence.mutationQueue(user, persistence.indexManager(user))
                        val keys = HashSet<Any?>()
                        val batches = queue.allBatches()
                        batches.forEach { batch ->
                            keys.addAll(batch.keys())
                        }
                        val overlays = persistence.overlayCache(user)
                        DocumentsView(cache, queue, overlays, persistence.indexManager(user), 13).saveOverlays(cache.getAll(keys))
                    }
                    // Deleting this row takes BUILD_OVERLAYS out of data_migrations once overlays
                    // for every user have been saved.
                    persistence.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }
            14 -> {
                val stream = (payload as StreamObserver).stream as Stream
                Logger.log(1, stream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(stream))
                stream.state = StreamState.Open
                stream.backoff.reset()
                // A health check is scheduled only when none is set, so opening the stream again
                // does not add a second timer.
                if (stream.healthCheck == null) {
                    stream.healthCheck = stream.queue.schedule(TimerId.HEALTH_CHECK_TIMEOUT, Stream.healthCheckTimeoutMs, StreamTask(stream, 1))
                }
            }
            15 -> {
                val tracker = payload as OnlineStateTracker
                // The timer is cleared before the assertion, so it is null even if the assertion
                // fails.
                tracker.timer = null
                Assertions.hardAssert("Timer should be canceled if we transitioned to a different state.", tracker.state == 1)
                tracker.logMessage("Backend didn't respond within 10 seconds\n")
                tracker.setState(3)
            }
            16 -> {
                val i = payload as io.flutter.plugin.platform.q_2
                i.f(false)
            }
            17 -> {
                val error = payload as Throwable
                // Both branches throw, so this kind never returns normally: an OutOfMemoryError is
                // rethrown as a new OutOfMemoryError that keeps the original as its cause, and any
                // other error is wrapped in a RuntimeException.
                if (error is OutOfMemoryError) {
                    val outOfMemoryError = OutOfMemoryError("Firestore (26.0.2) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    outOfMemoryError.initCause(error)
                    throw outOfMemoryError
                } else {
                    throw RuntimeException("Internal error in Cloud Firestore (26.0.2).", error)
                }
            }
            18 -> {
                val task = payload as ScheduledTask
                (task.owner as TaskQueue).verifyCurrentThread()
                if (task.handle != null) {
                    task.markDone()
                    (task.action as Runnable).run()
                }
            }
            19 -> {
                val reader = payload as AsyncReader
                reader.complete(null)
            }
            20 -> {
                val stream = payload as InputStream
                ExternalParser.a(stream)
            }
            21 -> {
                val queue = payload as PersistedQueue
                // Holding the lock on items keeps the list from changing while it is joined. Items
                // ["a","b"] with separator "," are stored as "a,b,", with a trailing separator.
                // commit writes synchronously.
                synchronized(queue.items) {
                    queue.preferences.edit().putString(
                        queue.key,
                        StringBuilder().apply {
                            queue.items.forEach { s ->
                                append(s).append(queue.separator)
                            }
                        }.toString()
                    ).commit()
                }
            }
            22 -> {
                val task = payload as IntentTask
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + task.intent.action + " finishing.")
                // trySetResult does not throw if the completion was already set, so a late timeout
                // is harmless.
                task.completion.trySetResult(null)
            }
            23 -> {
                payload as Placeholder
            }
            24 -> {
                val monitor = payload as ConnectionMonitor
                val connection = monitor.connection
                // A missing connection, or one already closed or closing, is left alone, but
                // pending is cleared in every case.
                if (connection != null) {
                    val state = connection.state
                    if (!state.closed && !state.closing) {
                        connection.close()
                    }
                }
                monitor.pending = null
            }
            25 -> {
                val worker = payload as Worker
                worker.resume()
            }
            else -> {
                val dispatcher = (payload as DispatchOwner).dispatcher
                // Posts a kind-29 TaskRunnable to the dispatcher's handler, so it runs later on
                // that handler's thread instead of inline.
                dispatcher.handler.post(TaskRunnable(dispatcher, 29))
            }
        }
    }
}
