/*
 * Wraps a stream; kind-14 dispatches open that stream.
 */
package scheduling

class StreamObserver(@JvmField val stream: Any?)
