/*
 * Turns one untyped value into another untyped value.
 */
package remote

interface Mapper {
  fun apply(input: Any?): Any?
}
