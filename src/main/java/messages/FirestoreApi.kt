/*
 * Empty interface with no members, used only as a type.
 */
package messages

interface FirestoreApi
