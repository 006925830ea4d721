/*
 * An HTTP/2 header held as UTF-8 byte strings. Its HPACK size is 32 plus the name and value
 * lengths, so ":authority" with an empty value gives 42.
 */
package okhttp.http2

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

class Header(@JvmField val name: ByteString, @JvmField val value: ByteString) {
  constructor(name: String, value: String) : this(name.encodeUtf8(), value.encodeUtf8())

  @JvmField val hpackSize = 32 + name.size + value.size

  companion object {
    @JvmField val TARGET_AUTHORITY = ":authority".encodeUtf8()
  }
}
