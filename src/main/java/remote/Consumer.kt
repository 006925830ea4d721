/*
 * Accepts one untyped value, for example each cursor row passed by forEachRow.
 */
package remote

interface Consumer {
  fun accept(value: Any?)
}
