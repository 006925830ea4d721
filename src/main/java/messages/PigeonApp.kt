/*
 * Names the Firebase app whose Firestore instance a task looks up.
 */
package messages

class PigeonApp(@JvmField val appName: String)
