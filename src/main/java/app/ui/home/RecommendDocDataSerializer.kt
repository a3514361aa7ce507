/*
 * Reads and writes RecommendDocData with kotlinx.serialization as five optional, nullable
 * elements: docId as an Int, and title, link, picUrl and createTime as strings. The descriptor
 * built in init fixes each name at an index from 0 to 4. deserialize, childSerializers and
 * serialize all address elements by those same indexes, so their order must stay in step across
 * all three. Decoding gathers the values and a seen bitmask and passes both to the
 * RecommendDocData constructor. Encoding writes a field only when it is non-null or the encoder
 * asks for defaults.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RecommendDocDataSerializer : GeneratedSerializer<RecommendDocData> {
   override val descriptor: SerialDescriptor

   /**
    * Built once when the object is first used. The serial name given here does not have to equal
    * the Kotlin package and class.
    */
   init {
      val serialDescriptor: SerialDescriptor =
         buildClassSerialDescriptor("ai.dorravex.app.ui.home.RecommendDocData") {
             // isOptional lets the input leave out any of the five keys without failing the
             // decode.
             element<Int?>("docId", isOptional = true)
             element<String?>("title", isOptional = true)
             element<String?>("link", isOptional = true)
             element<String?>("picUrl", isOptional = true)
             element<String?>("createTime", isOptional = true)
         }
      descriptor = serialDescriptor
   }

   override fun deserialize(decoder: Decoder): RecommendDocData {
      val descriptor: SerialDescriptor = this.descriptor
      // Paired with endStructure after the loop. Every element read in between goes through this
      // composite decoder.
      val composite: CompositeDecoder = decoder.beginStructure(descriptor)
      var running: Boolean = true
      var index: Int
      // Bitmask of the fields read, so the constructor keeps defaults for the rest
      var seen: Int = 0
      var docId: Int? = null
      var title: String? = null
      var link: String? = null
      var picUrl: String? = null
      var createTime: String? = null

      // Keys may come in any order, and decodeElementIndex maps each name to its descriptor index.
      while (running) {
         // -1 means no elements remain. Any index above 4 throws SerializationException.
         index = composite.decodeElementIndex(descriptor)
         when (index) {
            -1 -> {
               running = false
            }
            0 -> {
               // A repeated key overwrites the earlier value. An explicit null in the input gives
               // null.
               docId = composite.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), docId)
               // Each index i sets bit 1 shl i, so docId is 1, title 2, link 4, picUrl 8 and
               // createTime 16.
               seen = seen or 1
            }

            1 -> {
               title = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), title)
               seen = seen or 2
            }

            2 -> {
               link = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), link)
               seen = seen or 4
            }

            3 -> {
               picUrl = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), picUrl)
               seen = seen or 8
            }

            4 -> {
               createTime = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), createTime)
               seen = seen or 16
            }

            else -> throw SerializationException("An unknown field for index $index")
         }
      }

      composite.endStructure(descriptor)
      // For example, input holding only title and link gives seen = 2 or 4 = 6, while docId,
      // picUrl and createTime stay null.
      return RecommendDocData(seen, docId, title, link, picUrl, createTime)
   }

   /**
    * Entry i must describe element i of the descriptor, with the same type and nullability.
    */
   override fun childSerializers(): Array<KSerializer<*>> {
      return arrayOf<KSerializer<*>>(
         Int.serializer().nullable,
         String.serializer().nullable,
         String.serializer().nullable,
         String.serializer().nullable,
         String.serializer().nullable
      )
   }

   /**
    * Writes the elements in index order, leaving out nulls unless defaults are wanted.
    */
   override fun serialize(encoder: Encoder, value: RecommendDocData) {
      val descriptor: SerialDescriptor = this.descriptor
      val composite: CompositeEncoder = encoder.beginStructure(descriptor)
      // shouldEncodeElementDefault is true, for example, in Json with encodeDefaults on. Otherwise
      // a null docId is left out, and an all-null value encodes as an empty object.
      if (composite.shouldEncodeElementDefault(descriptor, 0) || value.docId != null) {
         composite.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.docId)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 1) || value.title != null) {
         composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.title)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 2) || value.link != null) {
         composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.link)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.picUrl != null) {
         composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.picUrl)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.createTime != null) {
         composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.createTime)
      }

      composite.endStructure(descriptor)
   }
}
