/*
 * Serializable wrapper holding the banner entries under a single list field.
 */
package app.ui.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class BannerListResponse(val list: List<BannerItem>)
