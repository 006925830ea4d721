/*
 * Runs three standalone demos: encodes a GET request as an HTTP/2 HEADERS frame and prints it as
 * hex, prints the class CallbackAdapter(0) returns for persistent settings, and runs
 * DispatchRunnable with 24, then reports whether the monitor's connection closed.
 */
package example

import app.callbacks.CallbackAdapter
import app.dispatch.DispatchRunnable
import firestore.Settings
import okhttp.http2.Header
import okhttp.http2.Http2Writer
import okio.Buffer
import remote.Connection
import session.ConnectionMonitor

fun main() {
  val sink = Buffer()
  val request = listOf(Header(":method", "GET"), Header(":path", "/"), Header(":authority", "example.com"))
  Http2Writer(sink).headers(1, request, true)
  println("HEADERS frame: " + sink.readByteString().hex())
  println("CallbackAdapter(0).apply(persistent settings): " + CallbackAdapter(0).apply(Settings(true, null))!!.javaClass.name)
  val monitor = ConnectionMonitor(Connection("example"))
  DispatchRunnable(monitor, 24).run()
  println("DispatchRunnable(monitor, 24): connection closed = " + monitor.connection!!.state.closed)
}
