/*
 * Encodes HTTP/2 header blocks with HPACK and writes them as frames to a buffered sink. headers
 * compresses each header into hpackBuffer through hpackWriter, looking first in the static table,
 * then in the dynamic table, and otherwise writing literals. It then slices the buffer into one
 * HEADERS frame plus CONTINUATION frames no larger than maxFrameSize. frameHeader writes the
 * 9-byte prefix of each frame and rejects oversize lengths or a set reserved bit, and once close
 * has run, headers refuses further writes.
 */
package okhttp.http2

import java.io.Closeable
import java.io.IOException
import java.util.logging.Level
import okio.Buffer
import okio.BufferedSink

class Http2Writer(
  @JvmField val sink: BufferedSink
) : Closeable {
  /**
   * Holds the encoded header block between compression and framing; writing it to the sink removes
   * those bytes, so each headers call drains what it encoded.
   */
  @JvmField val hpackBuffer: Buffer = Buffer()
  /**
   * Largest frame payload that frameHeader accepts and that headers uses to split blocks; 0x4000
   * is the HTTP/2 default of 16384 bytes.
   */
  @JvmField var maxFrameSize: Int = 0x4000

  @JvmField val hpackWriter = HpackWriter(hpackBuffer)
  @JvmField var closed: Boolean = false

  fun frameHeader(streamId: Int, length: Int, type: Byte, flags: Byte) {
    val logger = Http2Log.logger
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(Http2Frames.formatHeader(false, streamId, length, type.toInt(), flags.toInt()))
    }
    // Both checks run before any byte is written, so a rejected frame leaves the sink untouched.
    if (length > maxFrameSize) throw IllegalArgumentException("FRAME_SIZE_ERROR length > $maxFrameSize: $length")
    if (streamId and 0x80000000.toInt() != 0) throw IllegalArgumentException("reserved bit set: $streamId")
    // 24-bit frame length
    sink.writeByte(length ushr 16 and 0xff)
    sink.writeByte(length ushr 8 and 0xff)
    sink.writeByte(length and 0xff)
    sink.writeByte(type.toInt() and 0xff)
    sink.writeByte(flags.toInt() and 0xff)
    // Masking gives the 31-bit stream id, completing the 3 + 1 + 1 + 4 byte prefix; after the
    // check above it never changes the value.
    sink.writeInt(streamId and Int.MAX_VALUE)
  }

  @Throws(IOException::class)
  fun headers(streamId: Int, headerBlock: List<Header>, outFinished: Boolean) {
    if (closed) throw IOException("closed")
    for (i in 0 until headerBlock.size) {
      val header = headerBlock[i]
      // Names are lowercased before lookup because HTTP/2 header names and the HPACK tables are
      // lowercase.
      val name = header.name.toAsciiLowercase()
      val value = header.value
      // -1 means no matching table entry was found.
      var headerIndex = -1
      var headerNameIndex = -1
      val staticIndex = Hpack.NAME_TO_FIRST_INDEX[name]
      if (staticIndex != null) {
        // Table indices are 1-based while the array is 0-based. For example, staticIndex 1 gives
        // name index 2, a value equal to entry 1 gives full index 2, and a value equal to the
        // following entry gives 3.
        headerNameIndex = staticIndex + 1
        // Only static entries 2..7 have values worth comparing.
        if (headerNameIndex in 2..7) {
          if (Hpack.STATIC_HEADER_TABLE[staticIndex].value == value) {
            headerIndex = headerNameIndex
          } else if (Hpack.STATIC_HEADER_TABLE[headerNameIndex].value == value) {
            headerIndex = staticIndex + 2
          }
        }
      }

      if (headerIndex == -1) {
        // Position j maps to index j - nextHeaderIndex + static table size, so with
        // nextHeaderIndex 5, position 6 is the first index after the static table.
        var j = hpackWriter.nextHeaderIndex + 1
        while (j < hpackWriter.dynamicTable.size) {
          val table = hpackWriter.dynamicTable as Array<Header>
          if (table[j].name == name) {
            if (table[j].value == value) {
              headerIndex = j - hpackWriter.nextHeaderIndex + Hpack.STATIC_HEADER_TABLE.size
              break
            }
            // Only the first name-only match is kept, and a static name index found earlier takes
            // precedence over it.
            if (headerNameIndex == -1) {
              headerNameIndex = j - hpackWriter.nextHeaderIndex + Hpack.STATIC_HEADER_TABLE.size
            }
          }
          j++
        }
      }

      when {
        // Fully indexed header field.
        headerIndex != -1 -> hpackWriter.writeInt(headerIndex, 0x7f, 0x80)
        // Literal name and value, added to the dynamic table.
        headerNameIndex == -1 -> {
          hpackWriter.out.writeByte(0x40)
          hpackWriter.writeByteString(name)
          hpackWriter.writeByteString(value)
          hpackWriter.insertIntoDynamicTable(header)
        }
        // Pseudo headers other than the authority are not indexed.
        name.startsWith(Hpack.PSEUDO_PREFIX) && Header.TARGET_AUTHORITY != name -> {
          // Literal without indexing: a 4-bit name-index prefix with zero pattern bits, and the
          // header is not inserted into the dynamic table.
          hpackWriter.writeInt(headerNameIndex, 0xf, 0)
          hpackWriter.writeByteString(value)
        }
        else -> {
          // Literal with incremental indexing: a 6-bit name-index prefix under pattern 01, then
          // the header is added to the dynamic table.
          hpackWriter.writeInt(headerNameIndex, 0x3f, 0x40)
          hpackWriter.writeByteString(value)
          hpackWriter.insertIntoDynamicTable(header)
        }
      }
    }

    val byteCount = hpackBuffer.size
    val length = minOf(maxFrameSize.toLong(), byteCount).toInt()
    // END_HEADERS when the block fits into one frame
    var flags = if (byteCount == length.toLong()) 0x4 else 0
    // END_STREAM
    if (outFinished) flags = flags or 0x1
    // HEADERS frame
    frameHeader(streamId, length, 0x1, flags.toByte())
    sink.write(hpackBuffer, length.toLong())

    // For example, 40000 encoded bytes under the default limit go out as a 16384-byte HEADERS
    // frame followed by CONTINUATION frames of 16384 and 7232 bytes, with END_HEADERS set only on
    // the last.
    if (byteCount > length) {
      var remaining = byteCount - length
      while (remaining > 0L) {
        val toWrite = minOf(maxFrameSize.toLong(), remaining).toInt()
        remaining -= toWrite
        // CONTINUATION frame, END_HEADERS on the last one
        frameHeader(streamId, toWrite, 0x9, (if (remaining == 0L) 0x4 else 0).toByte())
        sink.write(hpackBuffer, toWrite.toLong())
      }
    }
  }

  @Synchronized
  override fun close() {
    // After closed is set, a later headers call throws IOException before writing anything to the
    // sink.
    closed = true
    sink.close()
  }
}
