/*
 * Writes HPACK integers and strings to a Buffer and keeps the encoder's dynamic table within
 * maxDynamicTableByteCount. It evicts the oldest entries first and doubles the array when it
 * fills.
 */
package okhttp.http2

import okio.Buffer
import okio.ByteString

class HpackWriter(@JvmField val out: Buffer) {
  @JvmField var maxDynamicTableByteCount = 4096
  // Filled from the end: live entries are nextHeaderIndex + 1 until the end, newest first.
  @JvmField var dynamicTable = arrayOfNulls<Header>(8)
  @JvmField var nextHeaderIndex = dynamicTable.size - 1
  @JvmField var headerCount = 0
  @JvmField var dynamicTableByteCount = 0

  /**
   * Encodes an integer with an N-bit prefix: a value below prefixMask fits in one byte. Otherwise
   * the prefix bits are all set and the rest follows in 7-bit groups, low group first, each with a
   * continuation bit. For example, 1337 with mask 31 gives 31, 154, 10.
   */
  fun writeInt(value: Int, prefixMask: Int, bits: Int) {
    if (value < prefixMask) {
      out.writeByte(bits or value)
      return
    }
    out.writeByte(bits or prefixMask)
    var rest = value - prefixMask
    while (rest >= 0x80) {
      out.writeByte(rest and 0x7f or 0x80)
      rest = rest ushr 7
    }
    out.writeByte(rest)
  }

  fun writeByteString(data: ByteString) {
    // The length uses a 7-bit prefix with the high bit clear, so the bytes that follow are raw
    // rather than Huffman-coded.
    writeInt(data.size, 0x7f, 0)
    out.write(data)
  }

  fun insertIntoDynamicTable(entry: Header) {
    if (entry.hpackSize > maxDynamicTableByteCount) {
      dynamicTable.fill(null)
      nextHeaderIndex = dynamicTable.size - 1
      headerCount = 0
      dynamicTableByteCount = 0
      return
    }
    // Evict the oldest entries, at the end, then move the rest back to the end.
    var end = dynamicTable.size
    while (dynamicTableByteCount + entry.hpackSize > maxDynamicTableByteCount) {
      dynamicTableByteCount -= dynamicTable[--end]!!.hpackSize
      dynamicTable[end] = null
      headerCount--
    }
    // The survivors sit from nextHeaderIndex+1 up to end and are shifted flush with the array end.
    // With size 8, entries at 5..7 and one evicted, 5..6 move to 6..7 and nextHeaderIndex goes
    // from 4 to 5.
    System.arraycopy(dynamicTable, nextHeaderIndex + 1, dynamicTable, dynamicTable.size - headerCount, headerCount)
    nextHeaderIndex += dynamicTable.size - end
    // The index is negative only when every slot was live and nothing was evicted; the old entries
    // then fill the back half of the doubled array.
    if (nextHeaderIndex < 0) {
      val doubled = arrayOfNulls<Header>(dynamicTable.size * 2)
      System.arraycopy(dynamicTable, 0, doubled, dynamicTable.size, dynamicTable.size)
      nextHeaderIndex = dynamicTable.size - 1
      dynamicTable = doubled
    }
    dynamicTable[nextHeaderIndex--] = entry
    headerCount++
    dynamicTableByteCount += entry.hpackSize
  }
}
