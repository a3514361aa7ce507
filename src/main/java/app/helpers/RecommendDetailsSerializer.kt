package app.helpers

import app.ui.home.RecommendDetailItem
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

/**
 * Items are written as a JSON array, and that array is carried as a single string value.
 */
object RecommendDetailsSerializer : KSerializer<List<RecommendDetailItem>?> {
    
    private val listSerializer = ListSerializer(RecommendDetailItem.serializer())

    // Defines the unique name/descriptor for this custom serializer
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("RecommendDetailsSerializer", PrimitiveKind.STRING)

    /**
     * Blank input, the text "null" and any read or parse failure all yield null instead of failing
     * the enclosing object.
     */
    override fun deserialize(decoder: Decoder): List<RecommendDetailItem>? {
        return try {
            // Read the input as a String first; the list arrives JSON-encoded inside it.
            val jsonString = decoder.decodeString()
            
            // If blank or the literal "null", return null
            if (jsonString.isBlank() || jsonString == "null") {
                null
            } else {
                // Now parse the actual array inside the string
                Json {}.decodeFromString(listSerializer, jsonString)
            }
        } catch (e: Exception) {
            // If reading or parsing fails (e.g. malformed JSON), treat as null
            null
        }
    }

    override fun serialize(encoder: Encoder, value: List<RecommendDetailItem>?) {
        if (value == null) {
            encoder.encodeNull()
        } else {
            // Uses the default Json, so an empty list is stored as the string "[]".
            val jsonString = Json.encodeToString(listSerializer, value)
            encoder.encodeString(jsonString)
        }
    }
}
