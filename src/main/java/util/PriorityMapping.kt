/*
 * Maps 0, 1 and 2 to DEFAULT, VERY_LOW and HIGHEST by ordinal; any other value throws.
 */
package util

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

object PriorityMapping {
  @JvmStatic fun valueOf(value: Int): Priority =
    Priority.values().getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
}
