/*
 * Each integer write reinterprets the value's bits as the unsigned type of the same width before
 * formatting, so Byte -1 becomes 255 and Int -1 becomes 4294967295. writeQuoted picks between
 * writeQuotedString, which wraps the digits in quotes, and writeRaw.
 */
package json.stream

/**
 * Specific implementation of [JsonWriter] that writes integer types as unsigned values,
 * either quoted or raw.
 */
class UnsignedJsonWriter(
    json: CharBufferWriter,
    val writeQuoted: Boolean
) : JsonWriter(json) {

    override fun writeLong(value: Long) {
        val s = value.toULong().toString()
        if (writeQuoted) {
            writeQuotedString(s)
        } else {
            writeRaw(s)
        }
    }

    override fun writeInt(value: Int) {
        val s = value.toUInt().toString()
        if (writeQuoted) {
            writeQuotedString(s)
        } else {
            writeRaw(s)
        }
    }

    override fun writeShort(value: Short) {
        val s = value.toUShort().toString()
        if (writeQuoted) {
            writeQuotedString(s)
        } else {
            writeRaw(s)
        }
    }

    override fun writeByte(value: Byte) {
        val s = value.toUByte().toString()
        if (writeQuoted) {
            writeQuotedString(s)
        } else {
            writeRaw(s)
        }
    }
}
