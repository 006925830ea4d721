/*
 * Turns a gRPC Status into a FirestoreException whose code has the same name, keeping the
 * description and cause. valueOf throws for a name with no matching constant.
 */
package remote

import firestore.FirestoreErrorCode
import firestore.FirestoreException
import io.grpc.Status

object RemoteErrors {
  @JvmStatic fun fromStatus(status: Status) =
    FirestoreException(status.description, FirestoreErrorCode.valueOf(status.code.name), status.cause)
}
