/*
 * Supplies readIfAbsent as the OptionalFieldReader callback; it returns true only when i(index) is
 * false and h(index).c() is true, and shouldRead keeps the latest result.
 */
package json.stream

import app.raldenor.OptionalFieldReader
import serialization.descriptors.SerialDescriptor

class FieldPresence(descriptor: SerialDescriptor) {
    val fieldReader: OptionalFieldReader = OptionalFieldReader(descriptor, ::readIfAbsent)
    var shouldRead: Boolean = false

    private fun readIfAbsent(descriptor: SerialDescriptor, index: Int): Boolean {
        shouldRead = !descriptor.i(index) && descriptor.h(index).c()
        return shouldRead
    }
}
