/*
 * Maps MetaData to and from fourteen optional, nullable string elements. Each element is keyed by
 * its name as it appears in the input and held at a fixed index from 0 to 13. deserialize loops
 * over decodeElementIndex, stores each string in its own local and ORs 1 shl index into a seen
 * mask. It then passes the mask and all fourteen values, in index order, to the MetaData
 * constructor. serialize walks the same indexes and writes a field only when it is non-null or the
 * encoder wants defaults. childSerializers gives one nullable string serializer per element.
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
object RefsMetaDataSerializer : GeneratedSerializer<MetaData> {
   override val descriptor: SerialDescriptor

   init {
      val serialDescriptor: SerialDescriptor =
         buildClassSerialDescriptor("ai.dorravex.app.ui.home.AIListAdapter.Item.RefsItem.MetaData") {
             // Keys keep their input spelling, such as chief_editor and journal_name, while the
             // Kotlin fields use camelCase.
             element<String?>("chief_editor", isOptional = true)
             element<String?>("keywords", isOptional = true)
             element<String?>("author", isOptional = true)
             element<String?>("journal_name", isOptional = true)
             element<String?>("title", isOptional = true)
             // "publish_date" here and "publish date" with a space below are two distinct keys at
             // indexes 5 and 6. Input may carry either one or both.
             element<String?>("publish_date", isOptional = true)
             element<String?>("publish date", isOptional = true)
             element<String?>("region", isOptional = true)
             element<String?>("doi", isOptional = true)
             element<String?>("speaker", isOptional = true)
             element<String?>("meeting_name", isOptional = true)
             element<String?>("year", isOptional = true)
             element<String?>("publisher", isOptional = true)
             element<String?>("grade", isOptional = true)
         }
      descriptor = serialDescriptor
   }

   override fun deserialize(decoder: Decoder): MetaData {
      val descriptor: SerialDescriptor = this.descriptor
      val composite: CompositeDecoder = decoder.beginStructure(descriptor)
      var running: Boolean = true
      var index: Int
      // Bitmask of the fields read, so the constructor keeps defaults for the rest
      var seen: Int = 0
      var chiefEditor: String? = null
      var keywords: String? = null
      var author: String? = null
      var journalName: String? = null
      var title: String? = null
      // Index 5 holds the underscore key and index 6 the spaced key. Neither is used to fill in
      // the other.
      var publishDateUnderscore: String? = null
      var publishDateSpace: String? = null
      var region: String? = null
      var doi: String? = null
      var speaker: String? = null
      var meetingName: String? = null
      var year: String? = null
      var publisher: String? = null
      var grade: String? = null

      // Keys may arrive in any order. In Json, an unknown key throws unless ignoreUnknownKeys is
      // set.
      while (running) {
         // -1 ends the loop. Indexes above 13 throw SerializationException.
         index = composite.decodeElementIndex(descriptor)
         when (index) {
            -1 -> {
               running = false
            }
            0 -> {
               // A repeated key leaves the last value read, and an explicit null gives null.
               chiefEditor = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), chiefEditor)
               seen = seen or 1
            }

            1 -> {
               keywords = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), keywords)
               seen = seen or 2
            }

            2 -> {
               author = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), author)
               seen = seen or 4
            }

            3 -> {
               journalName = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), journalName)
               seen = seen or 8
            }

            4 -> {
               title = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), title)
               seen = seen or 16
            }

            5 -> {
               publishDateUnderscore =
                  composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), publishDateUnderscore)
               // 32 is 1 shl 5, the bit for publish_date.
               seen = seen or 32
            }

            6 -> {
               publishDateSpace =
                  composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), publishDateSpace)
               // 64 is 1 shl 6, the bit for the spaced "publish date" key.
               seen = seen or 64
            }

            7 -> {
               region = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), region)
               seen = seen or 128
            }

            8 -> {
               doi = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), doi)
               seen = seen or 256
            }

            9 -> {
               speaker = composite.decodeNullableSerializableElement(descriptor, 9, String.serializer(), speaker)
               seen = seen or 512
            }

            10 -> {
               meetingName = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer(), meetingName)
               seen = seen or 1024
            }

            11 -> {
               year = composite.decodeNullableSerializableElement(descriptor, 11, String.serializer(), year)
               seen = seen or 2048
            }

            12 -> {
               publisher = composite.decodeNullableSerializableElement(descriptor, 12, String.serializer(), publisher)
               seen = seen or 4096
            }

            13 -> {
               grade = composite.decodeNullableSerializableElement(descriptor, 13, String.serializer(), grade)
               // 8192 is 1 shl 13, the highest bit. With all fourteen keys present, seen is 16383.
               seen = seen or 8192
            }

            else -> throw SerializationException("An unknown field for index $index")
         }
      }

      // Closes the structure opened by beginStructure before the object is built.
      composite.endStructure(descriptor)
      // For example, input with only doi and year gives seen = 256 or 2048 = 2304. The arguments
      // after seen follow index order 0 to 13, and since all are String?, swapping two would still
      // compile.
      return MetaData(
         seen, chiefEditor, keywords, author, journalName, title, publishDateUnderscore, publishDateSpace,
         region, doi, speaker, meetingName, year, publisher, grade
      )
   }

   override fun childSerializers(): Array<KSerializer<*>> {
      // A single fill works only because every element is String?. A non-string element would need
      // its own entry at its index.
      return Array(14) { String.serializer().nullable as KSerializer<*> }
   }

   /**
    * Mirrors deserialize: the same indexes and the same keys, written in index order.
    */
   override fun serialize(encoder: Encoder, value: MetaData) {
      val descriptor: SerialDescriptor = this.descriptor
      val composite: CompositeEncoder = encoder.beginStructure(descriptor)
      // Skips a null field unless shouldEncodeElementDefault is true, as in Json with
      // encodeDefaults.
      if (composite.shouldEncodeElementDefault(descriptor, 0) || value.chiefEditor != null) {
         composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.chiefEditor)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 1) || value.keywords != null) {
         composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.keywords)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 2) || value.author != null) {
         composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.author)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.journalName != null) {
         composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.journalName)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.title != null) {
         composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.title)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 5) || value.publishDateUnderscore != null) {
         composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.publishDateUnderscore)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 6) || value.publishDateSpace != null) {
         // Both publish date keys are written when both are set, so an object decoded with both
         // encodes both again.
         composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.publishDateSpace)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 7) || value.region != null) {
         composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.region)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 8) || value.doi != null) {
         composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.doi)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 9) || value.speaker != null) {
         composite.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.speaker)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 10) || value.meetingName != null) {
         composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.meetingName)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 11) || value.year != null) {
         composite.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.year)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 12) || value.publisher != null) {
         composite.encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.publisher)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 13) || value.grade != null) {
         composite.encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.grade)
      }

      // Closes the structure opened by beginStructure once all elements have been considered.
      composite.endStructure(descriptor)
   }
}
