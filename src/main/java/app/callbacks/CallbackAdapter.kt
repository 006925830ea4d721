/*
 * Routes several callback interfaces through one class whose kind field, fixed at construction,
 * picks the branch each method runs. apply either lists, from an SQLite database, the transport
 * contexts that have events, or picks a SQLite or memory component provider from Firestore
 * settings. create hands out executors, transport factories or the Firestore component. then
 * adapts finished tasks, raise forwards storage snapshots to listener handlers, and onMessage
 * unpacks channel arguments and queues work on a shared thread pool. Kinds not named in a method
 * fall to its final branch.
 */
package app.callbacks

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.firestore.FirestoreRegistrar
import com.google.firebase.storage.OnRaise
import com.google.firebase.storage.StorageSnapshot
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import actions.ListTask
import components.ComponentContainer
import components.ComponentFactory
import core.MemoryComponentProvider
import core.SQLiteComponentProvider
import enums.EnumValues
import executors.UiExecutor
import firestore.FirestoreErrorCode
import firestore.FirestoreException
import firestore.PersistentCacheSettings
import firestore.Settings
import inject.DeferredHandler
import inject.Provider
import jobs.IndexedTask
import listeners.PauseListenerAdapter
import listeners.ProgressListenerAdapter
import messages.FirestoreApi
import messages.PigeonApp
import messages.PigeonOptions
import model.Document
import persistence.StoreFunction
import pigeon.MessageHandler
import plugin.Reply
import remote.Consumer
import remote.Mapper
import remote.RemoteErrors
import replies.ReplyCallback
import results.WrappedResult
import rpc.StatusException
import rpc.StatusRuntimeException
import runtime.TransportContext
import util.PriorityMapping
import work.StringTask

/**
 * The kind value is the only state; each override switches on it, and any value it does not match
 * falls through to that method's else branch.
 */
class CallbackAdapter(@JvmField val kind: Int) : StoreFunction, DeferredHandler, ComponentFactory, Mapper,
  Continuation<Any?, Any?>, Consumer, OnRaise, MessageHandler {

  constructor(api: FirestoreApi?, kind: Int) : this(kind)

  override fun handle(provider: Provider?) {
  }

  override fun apply(input: Any?): Any? {
    return when (kind) {
      // Kind 7 expects an SQLiteDatabase; the join keeps only contexts referenced by at least one
      // event, and distinct drops repeats when a context has several events.
      7 -> {
        val cursor = (input as SQLiteDatabase).rawQuery(
          "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
          arrayOf<String>()
        )
        val list: ArrayList<Any?>
        try {
          list = ArrayList()
          while (cursor.moveToNext()) {
            val builder = TransportContext.builder()
            builder.setBackendName(cursor.getString(1))
            // Column 2 holds the stored integer priority, turned back into its enum through
            // PriorityMapping.
            builder.priority = PriorityMapping.valueOf(cursor.getInt(2))
            val extras = cursor.getString(3)
            // Extras are stored as Base64 text with DEFAULT flags. A NULL column gives null extras.
            builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
            list.add(builder.build())
          }
        } finally {
          // Closing in finally releases the cursor even when a decode or build throws, in which
          // case no partial list is returned.
          cursor.close()
        }
        list
      }
      else -> {
        val settings = input as Settings
        val cacheSettings = settings.cacheSettings
        // Without explicit cache settings the persistence flag decides.
        val persistent = if (cacheSettings != null) cacheSettings is PersistentCacheSettings else settings.persistenceEnabled
        if (persistent) SQLiteComponentProvider(settings) else MemoryComponentProvider(settings)
      }
    }
  }

  override fun raise(listener: Any?, snapshot: Any?) {
    when (kind) {
      // Kind 23 treats the listener as a progress adapter; every other kind casts it to a pause
      // adapter, so a listener of the other type fails with ClassCastException.
      23 -> {
        val adapter = listener as ProgressListenerAdapter
        adapter.handler.invoke(snapshot as StorageSnapshot)
      }
      else -> {
        val adapter = listener as PauseListenerAdapter
        adapter.handler.invoke(snapshot as StorageSnapshot)
      }
    }
  }

  override fun accept(value: Any?) {
  }

  override fun create(container: ComponentContainer?): Any? {
    return when (kind) {
      // Kinds 9 to 15 return executors or transport factories; any other kind builds the Firestore
      // component from the container.
      9 -> ExecutorsRegistrar.BG_EXECUTOR.get()
      10 -> ExecutorsRegistrar.BLOCKING_EXECUTOR.get()
      11 -> ExecutorsRegistrar.LITE_EXECUTOR.get()
      12 -> UiExecutor.INSTANCE
      13 -> TransportRegistrar.createBackendTransportFactory(container)
      14 -> TransportRegistrar.createLegacyTransportFactory(container)
      15 -> TransportRegistrar.createTransportFactory(container)
      else -> FirestoreRegistrar.createComponent(container)
    }
  }

  override fun then(task: Task<Any?>): Any? {
    when (kind) {
      // Kind 19 returns a new completed task: on success it carries the value unwrapped from
      // WrappedResult, on failure the same exception.
      19 -> return if (task.isSuccessful) {
        Tasks.forResult<Any?>((task.result as WrappedResult).value)
      } else {
        Tasks.forException<Any?>(task.exception!!)
      }
      // Kind 20 returns a found document, turns a confirmed missing document into null, and treats
      // any other state as the cache being unable to answer, so UNAVAILABLE is thrown.
      20 -> {
        var result: Document? = task.result as Document
        if (!result!!.isFoundDocument()) {
          if (!result.isNoDocument()) {
            throw FirestoreException(
              "Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)",
              FirestoreErrorCode.UNAVAILABLE
            )
          }
          result = null
        }
        return result
      }
      // Kind 22 keeps only completion: success yields a task with a null result, failure passes
      // the exception on.
      22 -> return if (task.isSuccessful) {
        Tasks.forResult<Any?>(null)
      } else {
        Tasks.forException<Any?>(task.exception!!)
      }
      else -> {
        // Default branch: on success the result is returned and must be null or Void.
        if (task.isSuccessful) {
          return task.result as Void?
        }
        var exception: Exception? = task.exception
        // gRPC status exceptions are mapped to Firestore errors first, so the check below can
        // rethrow them unchanged.
        if (exception is StatusException) {
          exception = RemoteErrors.fromStatus(exception.status)
        } else if (exception is StatusRuntimeException) {
          exception = RemoteErrors.fromStatus(exception.status)
        }
        if (exception is FirestoreException) {
          throw exception
        }
        // Any other exception is wrapped as UNKNOWN with the original kept as its cause.
        throw FirestoreException(exception!!.message, FirestoreErrorCode.UNKNOWN, exception)
      }
    }
  }

  /**
   * Each branch reads positional arguments from the message list, builds a ReplyCallback around a
   * fresh list and the reply, and runs the task on the cached thread pool so this call returns at
   * once.
   */
  override fun onMessage(message: Any?, reply: Reply) {
    when (kind) {
      27 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as PigeonApp?
        val paths = args[1] as List<*>?
        val callback = ReplyCallback(list, reply, 18)
        FlutterFirebasePlugin.cachedThreadPool.execute(ListTask(app, paths, callback, 12))
      }
      28 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as PigeonApp?
        val text = args[1] as String?
        val options = args[2] as PigeonOptions?
        val callback = ReplyCallback(list, reply, 20)
        FlutterFirebasePlugin.cachedThreadPool.execute(StringTask(app, text, callback, options, 3))
      }
      else -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as PigeonApp?
        val option = EnumValues.values(3)[args[1] as Int]
        val callback = ReplyCallback(list, reply, 19)
        FlutterFirebasePlugin.cachedThreadPool.execute(IndexedTask(app, option, 4, callback))
      }
    }
  }
}
