/*
 * Throws AssertionError with the given message when the condition is false.
 */
package checks

object Assertions {
    @JvmStatic fun hardAssert(message: String, condition: Boolean) {
        if (!condition) throw AssertionError(message)
    }
}
