/*
 * Maps ServiceFeedbackData to and from five optional elements: four non-null strings (title,
 * subTitle, suggestTip and placeHolderTip) and a feelings list of ServiceMsgFeelingsItem. The
 * list's serializer comes from index 2 of the lazy ServiceFeedbackData.typeSerializers array,
 * while the strings use the plain string element calls. A key missing from the input keeps the
 * empty value set before the decode loop. Encoding skips any field equal to its empty value unless
 * the encoder asks for defaults.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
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
object ServiceFeedbackDataSerializer : GeneratedSerializer<ServiceFeedbackData> {
   override val descriptor: SerialDescriptor

   init {
      val serialDescriptor: SerialDescriptor =
         buildClassSerialDescriptor("ai.dorravex.app.ui.home.ServiceFeedbackData") {
             element<String>("title", isOptional = true)
             element<String>("subTitle", isOptional = true)
             // element with the reified list type looks up the list's descriptor when the
             // descriptor is built, so ServiceMsgFeelingsItem must have a serializer by then.
             element<List<ServiceMsgFeelingsItem>>("feelings", isOptional = true)
             element<String>("suggestTip", isOptional = true)
             element<String>("placeHolderTip", isOptional = true)
         }
      descriptor = serialDescriptor
   }

   @Suppress("UNCHECKED_CAST")
   override fun deserialize(decoder: Decoder): ServiceFeedbackData {
      val descriptor: SerialDescriptor = this.descriptor
      val composite: CompositeDecoder = decoder.beginStructure(descriptor)
      // The array holds Lazy entries, and a serializer is only resolved when its .value is read.
      val serializers: Array<Lazy<KSerializer<*>>> = ServiceFeedbackData.typeSerializers
      var running: Boolean = true
      // Bitmask of the fields read
      var seen: Int = 0
      // Start values: a key absent from the input leaves an empty string or an empty list here.
      var title: String = ""
      var subTitle: String = ""
      var feelings: List<ServiceMsgFeelingsItem> = emptyList<ServiceMsgFeelingsItem>()
      var suggestTip: String = ""
      var placeHolderTip: String = ""

      while (running) {
         // Keys may arrive in any order, and decodeElementIndex maps each name to index 0 to 4.
         val index: Int = composite.decodeElementIndex(descriptor)
         when (index) {
            -1 -> {
               running = false
            }
            0 -> {
               // Reads a non-null string. A repeated key overwrites the earlier one.
               title = composite.decodeStringElement(descriptor, 0)
               seen = seen or 1
            }

            1 -> {
               subTitle = composite.decodeStringElement(descriptor, 1)
               seen = seen or 2
            }

            2 -> {
               // The unchecked cast relies on typeSerializers[2] being a List<ServiceMsgFeelingsItem> serializer.
               feelings = composite.decodeSerializableElement(
                  descriptor,
                  2,
                  serializers[2].value as KSerializer<List<ServiceMsgFeelingsItem>>,
                  feelings
               )
               // Bits follow 1 shl index, so title is 1, subTitle 2, feelings 4, suggestTip 8 and
               // placeHolderTip 16.
               seen = seen or 4
            }

            3 -> {
               suggestTip = composite.decodeStringElement(descriptor, 3)
               seen = seen or 8
            }

            4 -> {
               placeHolderTip = composite.decodeStringElement(descriptor, 4)
               seen = seen or 16
            }

            else -> throw SerializationException("An unknown field for index $index")
         }
      }

      // Closes the structure opened by beginStructure before building the result.
      composite.endStructure(descriptor)
      // The constructor takes feelings third, matching the descriptor order, so positions must be
      // kept aligned by hand if either changes.
      return ServiceFeedbackData(title, subTitle, feelings, suggestTip, placeHolderTip)
   }

   override fun childSerializers(): Array<KSerializer<*>> {
      // Index 2 is the feelings serializer, and calling .value here forces the Lazy to resolve.
      val serializers: Array<Lazy<KSerializer<*>>> = ServiceFeedbackData.typeSerializers
      return arrayOf<KSerializer<*>>(
         String.serializer(),
         String.serializer(),
         serializers[2].value,
         String.serializer(),
         String.serializer()
      )
   }

   @Suppress("UNCHECKED_CAST")
   override fun serialize(encoder: Encoder, value: ServiceFeedbackData) {
      val descriptor: SerialDescriptor = this.descriptor
      val composite: CompositeEncoder = encoder.beginStructure(descriptor)
      val serializers: Array<Lazy<KSerializer<*>>> = ServiceFeedbackData.typeSerializers
      // An empty title is left out unless defaults are requested. Decoding then gives "" back, so
      // a round trip keeps the value.
      if (composite.shouldEncodeElementDefault(descriptor, 0) || value.title != "") {
         composite.encodeStringElement(descriptor, 0, value.title)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 1) || value.subTitle != "") {
         composite.encodeStringElement(descriptor, 1, value.subTitle)
      }

      // Lists compare by their elements, so any empty list counts as the default and is skipped,
      // while a list with one item is written.
      if (composite.shouldEncodeElementDefault(descriptor, 2) || value.feelings != emptyList<ServiceMsgFeelingsItem>()) {
         composite.encodeSerializableElement(
            descriptor,
            2,
            serializers[2].value as KSerializer<List<ServiceMsgFeelingsItem>>,
            value.feelings
         )
      }

      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.suggestTip != "") {
         composite.encodeStringElement(descriptor, 3, value.suggestTip)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.placeHolderTip != "") {
         composite.encodeStringElement(descriptor, 4, value.placeHolderTip)
      }

      // Ends the structure after all five elements have been considered in index order.
      composite.endStructure(descriptor)
   }
}
