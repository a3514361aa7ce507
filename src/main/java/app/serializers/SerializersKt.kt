/*
 * Helpers that return a serializer unchanged when its descriptor already allows null and wrap it
 * otherwise, plus two functions that read a field and discard it.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import app.raldenor.D_2
import app.raldenor.N_2
import app.raldenor.c0_2
import app.raldenor.d_2

fun nullableSerializer(elementSerializer: KSerializer<*>): d_2 {
    return d_2(elementSerializer)
}

fun KSerializer<*>.ensureNullable(): KSerializer<*> {
    return if (descriptor.isNullable) {
        this
    } else {
        N_2(this)
    }
}

fun Int.Companion.initIntSerializer() {
    D_2.a
}

fun String.Companion.initStringSerializer() {
    c0_2.a
}
