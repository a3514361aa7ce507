/*
 * Converts LogOffParams to and from a structured stream, using a descriptor with one string
 * element, refreshToken, at index 0. Deserialization reads element indices until the reader
 * signals the end, records which fields arrived in a bit mask, and reports any missing field
 * before it builds the object. Serialization writes the single field between opening and closing
 * the writer.
 */
package settings

import app.raldenor.ComposedDescriptor
import app.raldenor.EMPTY_SERIALIZERS
import app.raldenor.GeneratedClassDescriptor
import app.raldenor.TextSerializer
import app.raldenor.reportMissingFields
import exceptions.ValueSerializer
import json.stream.StreamEncoder
import json.stream.UnknownElementException
import serialization.descriptors.TypeDescriptor
import serialization.encoding.ValueDecoder

object LogOffParamsSerializer : ComposedDescriptor<LogOffParams> {

    override val descriptor: TypeDescriptor

    init {
        val polymorphicDesc = GeneratedClassDescriptor("ai.dorravex.app.ui.settings.LogOffParams",this,1);
        polymorphicDesc.addElement("refreshToken", false)

        descriptor = polymorphicDesc
    }

    override fun getElements(): Array<ValueSerializer<*>> {
        return EMPTY_SERIALIZERS
    }

    override fun getNestedElements(): Array<ValueSerializer<*>> {
        // One text serializer for the one string field.
        return arrayOf(TextSerializer);
    }

    override fun deserialize(decoder: ValueDecoder): LogOffParams {
        var __refreshToken: String?
        var __seenMarker = 0;
        __refreshToken = null
        val __reader = decoder.openReading(descriptor)
        var __decodingLoop = true
        while (__decodingLoop) {
            val __elIndex = __reader.nextElementIndex(descriptor);
            when (__elIndex) {
                // -1: no more elements
                -1 -> __decodingLoop = false
                0 -> {
                    __refreshToken = __reader.readStringElement(descriptor, 0)
                    // Bit 1 marks index 0 as read; a repeated element overwrites the token and
                    // sets the same bit.
                    __seenMarker = 1
                }
                else -> throw UnknownElementException(__elIndex);
            }
        }
        __reader.closeReading(descriptor);
        if (1 != __seenMarker) {
            // Reached when the stream ended without refreshToken, with a mask of 0 against an
            // expected 1.
            reportMissingFields(__seenMarker, 1, descriptor)
        }
        return LogOffParams(__refreshToken!!)

    }

    override fun serialize(encoder: StreamEncoder, value: LogOffParams) {
        val __writer = encoder.openWriting(descriptor)
        __writer.writeStringElement(descriptor, 0,value.refreshToken)
        __writer.closeWriting(descriptor)
    }
}
