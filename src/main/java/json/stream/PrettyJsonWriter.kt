/*
 * beginObject raises indentLevel and endObject lowers it. writeNewlineIndent writes a newline
 * followed by config.registry.prettyIndent repeated indentLevel times, and writeSpace emits one
 * blank.
 */
package json.stream

import json.core.JsonCodec

/**
 * Class responsible for encoding (pretty printing) JSON
 * with indentation taken from the provided configuration.
 */
class PrettyJsonWriter(
    json: CharBufferWriter,
    val config: JsonCodec
) : JsonWriter(json) {

    var indentLevel: Int = 0

    override fun writeNewlineIndent() {
        needsComma = false
        writeRaw("\n")
        repeat(this.indentLevel) {
            writeRaw(config.registry.prettyIndent)
        }
    }

    /**
     * The first separator after beginObject only clears the flag; later ones break the line, so at
     * level 2 a newline is followed by two indents.
     */
    override fun writeItemSeparator() {
        if (needsComma) {
            needsComma = false
        } else {
            writeNewlineIndent()
        }
    }

    override fun writeSpace() {
        writeChar(' ')
    }

    override fun beginObject() {
        needsComma = true
        ++indentLevel
    }

    override fun endObject() {
        --indentLevel
    }
}
