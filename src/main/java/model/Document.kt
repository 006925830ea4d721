/*
 * A document with a path key, optional contents and a state; UNKNOWN counts as neither found nor
 * missing.
 */
package model

class Document(@JvmField val key: String, @JvmField val contents: String?, @JvmField val state: State) {
  enum class State { FOUND, MISSING, UNKNOWN }

  fun isFoundDocument() = state == State.FOUND

  fun isNoDocument() = state == State.MISSING
}
