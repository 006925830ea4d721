/*
 * Maps one untyped input to one untyped output.
 */
package persistence

interface StoreFunction {
  fun apply(input: Any?): Any?
}
