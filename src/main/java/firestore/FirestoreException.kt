/*
 * Exception that carries a FirestoreErrorCode besides a message and an optional cause.
 */
package firestore

class FirestoreException(message: String?, @JvmField val code: FirestoreErrorCode, cause: Throwable? = null) :
  Exception(message, cause)
