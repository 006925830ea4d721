/*
 * Returns the IndexRequest constants for kind 3 and an empty array for any other kind.
 */
package enums

object EnumValues {
  @JvmStatic fun values(kind: Int): Array<out Any> = if (kind == 3) IndexRequest.values() else arrayOf()
}
