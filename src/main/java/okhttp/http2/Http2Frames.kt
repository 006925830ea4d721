/*
 * Formats a frame header for logging: a direction arrow, the stream id in hex, the length, a
 * padded type name and the flags. An unknown type prints as hex, such as 0x0a.
 */
package okhttp.http2

object Http2Frames {
  private val TYPES = arrayOf("DATA", "HEADERS", "PRIORITY", "RST_STREAM", "SETTINGS", "PUSH_PROMISE", "PING", "GOAWAY",
    "WINDOW_UPDATE", "CONTINUATION")

  fun formatHeader(inbound: Boolean, streamId: Int, length: Int, type: Int, flags: Int): String =
    String.format("%s 0x%08x %5d %-13s 0x%02x", if (inbound) "<<" else ">>", streamId, length,
      TYPES.getOrElse(type) { String.format("0x%02x", type) }, flags)
}
