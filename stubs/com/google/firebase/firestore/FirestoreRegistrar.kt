// Stand-in for Firestore's component registrar.
package com.google.firebase.firestore

import components.ComponentContainer

object FirestoreRegistrar {
  @JvmStatic fun createComponent(container: ComponentContainer?) = FirebaseFirestore()
}
