/*
 * Serializable message-and-image pair; the one-argument constructor fills url with the default
 * icon address.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class WelcomeData(
    val msg: String? = null,
    val url: String? = null
) {
    // 默认使用首页介绍图标
    constructor(msg: String?) : this(msg, "https://cdn.example/iv_home_intro_icon.png")
}
