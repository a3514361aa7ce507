package app.ui.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = GetContentByIdResponseSerializer::class)
@SerialName("ai.dorravex.app.ui.home.GetContentByIdResponse")
data class GetContentByIdResponse(
  val content: String? = null,
  val recommendDetails: List<RecommendDetailItem>?,
) {
  /** The hand serializer's constructor: seen marks the keys read (0x1 content, 0x2 recommendDetails). */
  constructor(content: String?, recommendDetails: List<RecommendDetailItem>?, seen: Int) : this(content, recommendDetails)

  companion object {
    /** The serializers of the fields, by index, as the hand serializer reads them. */
    val childSerializers: Array<Lazy<KSerializer<*>>> = arrayOf(lazy { String.serializer() }, lazy { ListSerializer(RecommendDetailItem.serializer()) })
  }
}
