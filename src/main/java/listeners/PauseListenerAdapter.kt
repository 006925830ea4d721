/*
 * Wraps a StorageSnapshot handler; CallbackAdapter kind 1 raises it.
 */
package listeners

import com.google.firebase.storage.StorageSnapshot

class PauseListenerAdapter(@JvmField val handler: (StorageSnapshot) -> Unit)
