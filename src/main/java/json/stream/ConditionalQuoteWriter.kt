/*
 * Strings go through the escaping, quoting base writer when shouldQuote is set, and are appended
 * raw otherwise.
 */
package json.stream

class ConditionalQuoteWriter(json: CharBufferWriter, val shouldQuote: Boolean) :
    JsonWriter(json) {

    override fun writeQuotedString(value: String) {
        if (shouldQuote) {
            super.writeQuotedString(value)
        } else {
            writeRaw(value)
        }
    }
}
