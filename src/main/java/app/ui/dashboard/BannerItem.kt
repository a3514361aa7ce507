/*
 * Serializable banner entry with image, link and a full-screen flag defaulting false.
 */
package app.ui.dashboard

import kotlinx.serialization.Serializable

@Serializable(with = BannerItemSerializer::class)
data class BannerItem(
    val img: String,
    val link: String,
    val fullScreen: Boolean = false
)
