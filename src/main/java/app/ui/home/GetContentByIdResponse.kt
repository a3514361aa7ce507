package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = GetContentByIdResponseSerializer::class)
@SerialName("ai.dorravex.app.ui.home.GetContentByIdResponse")
data class GetContentByIdResponse(
  val content: String? = null,
  val recommendDetails: List<RecommendDetailItem>?,
)
