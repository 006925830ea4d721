// Stand-in for the Firestore SDK: documents held in memory by path, no server.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore {
  @JvmField val documents = ConcurrentHashMap<String, Map<String, Any?>>()
  @Volatile @JvmField var indexAutoCreation = false

  companion object {
    private val instances = ConcurrentHashMap<String, FirebaseFirestore>()

    @JvmStatic fun getInstance(appName: String): FirebaseFirestore = instances.computeIfAbsent(appName) { FirebaseFirestore() }
  }
}
