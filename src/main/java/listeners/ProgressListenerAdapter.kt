/*
 * Wraps a StorageSnapshot handler; CallbackAdapter kind 23 raises it.
 */
package listeners

import com.google.firebase.storage.StorageSnapshot

class ProgressListenerAdapter(@JvmField val handler: (StorageSnapshot) -> Unit)
