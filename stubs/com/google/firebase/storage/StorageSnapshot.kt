// Stand-in for a Firebase Storage task snapshot.
package com.google.firebase.storage

class StorageSnapshot
