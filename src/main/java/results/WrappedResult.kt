/*
 * Wraps one value; CallbackAdapter kind 19 unwraps it into a task result.
 */
package results

class WrappedResult(@JvmField val value: Any?)
