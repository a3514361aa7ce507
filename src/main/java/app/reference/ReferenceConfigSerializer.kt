/*
 * Converts ReferenceConfig to and from a structure of four optional fields: version, fallbackType,
 * templates and types, at indices 0 to 3. The two collection fields use a serializer for a
 * String-keyed map of ReferenceTemplate and one for a list of ReferenceTypeConfig. Both are held
 * lazily in an array indexed like the descriptor. Encoding skips each field equal to its default
 * (0, "others", empty map, empty list) unless the encoder asks for defaults. Decoding restores
 * those same defaults for absent fields, so a round trip keeps the data class values.
 */
package app.reference

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * The unchecked-cast suppression covers reading the typed serializers back out of the
 * KSerializer<*> array.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
object ReferenceConfigSerializer : GeneratedSerializer<ReferenceConfig> {
    // 只有 templates 与 types 需要懒加载的子序列化器
    private val lazySerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
        null,
        null,
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), ReferenceTemplate.serializer()) },
        lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ReferenceTypeConfig.serializer()) },
    )

    /**
     * Building the descriptor reads entries 2 and 3 of lazySerializers, so that array must be
     * declared above this property; otherwise it would still be null during object initialization.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.refs.ReferenceConfig") {
            element<Int>("version", isOptional = true)
            element<String>("fallbackType", isOptional = true)
            // The nested descriptors come from the map and list serializers, which forces both
            // lazy values when this object is first accessed.
            element("templates", lazySerializers[2]!!.value.descriptor, isOptional = true)
            element("types", lazySerializers[3]!!.value.descriptor, isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: ReferenceConfig) {
        val key_zh_0: CompositeEncoder = encoder.beginStructure(descriptor)
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 0)) && (value.version == 0)) {
            Unit
        } else {
            key_zh_0.encodeIntElement(descriptor, 0 /* version */, value.version)
        }
        // An explicit "others" is left out just like an unset one, since the check compares
        // against the default value.
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 1)) && (value.fallbackType == "others")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 1 /* fallbackType */, value.fallbackType)
        }
        // Equality with an empty map, not identity, decides the skip, so any empty templates map
        // is left out.
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 2)) && (value.templates == emptyMap<String, ReferenceTemplate>())) {
            Unit
        } else {
            key_zh_0.encodeSerializableElement(
                descriptor,
                2 /* templates */,
                lazySerializers[2]!!.value as KSerializer<Map<String, ReferenceTemplate>>,
                value.templates
            )
        }
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 3)) && (value.types == emptyList<ReferenceTypeConfig>())) {
            Unit
        } else {
            key_zh_0.encodeSerializableElement(
                descriptor,
                3 /* types */,
                lazySerializers[3]!!.value as KSerializer<List<ReferenceTypeConfig>>,
                value.types
            )
        }
        key_zh_0.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ReferenceConfig {
        // Null means not yet read, and a repeated key replaces the earlier scalar value.
        var version_0: Int? = null
        var fallbackType_0: String? = null
        var templates_0: Map<String, ReferenceTemplate>? = null
        var types_0: List<ReferenceTypeConfig>? = null
        val key_zh_0: CompositeDecoder = decoder.beginStructure(descriptor)
        do {
            val key: Int = key_zh_0.decodeElementIndex(descriptor)
            when (key) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> version_0 = key_zh_0.decodeIntElement(descriptor, 0)
                1 -> fallbackType_0 = key_zh_0.decodeStringElement(descriptor, 1)
                // The value decoded so far for the same key is passed to decodeSerializableElement
                // as the previous value.
                2 -> templates_0 =
                    key_zh_0.decodeSerializableElement(
                        descriptor,
                        2,
                        lazySerializers[2]!!.value as KSerializer<Map<String, ReferenceTemplate>>,
                        templates_0
                    )
                3 -> types_0 =
                    key_zh_0.decodeSerializableElement(
                        descriptor,
                        3,
                        lazySerializers[3]!!.value as KSerializer<List<ReferenceTypeConfig>>,
                        types_0
                    )
                else -> throw SerializationException("An unknown field for index $key")
            }
        } while (true)
        key_zh_0.endStructure(descriptor)
        // For example, input {"version": 2} yields fallbackType "others", no templates and no
        // types.
        return ReferenceConfig(
            version = (version_0 ?: 0),
            fallbackType = (fallbackType_0 ?: "others"),
            templates = (templates_0 ?: emptyMap<String, ReferenceTemplate>()),
            types = (types_0 ?: emptyList<ReferenceTypeConfig>())
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order must match the descriptor indices.
        return arrayOf(
            Int.serializer(),
            String.serializer(),
            lazySerializers[2]!!.value,
            lazySerializers[3]!!.value
        )
    }

    /**
     * ReferenceConfig has no type parameters, so there are none to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
