/*
 * Holds the eight string fields of a token reply (signature, policy, credential, host and so on),
 * decoded by OssTokenResponseSerializer.
 */
package app.ui.home

import kotlinx.serialization.Serializable

// 定义获取OSS token返回的数据模型
@Serializable(with = OssTokenResponseSerializer::class)
data class OssTokenResponse(
    val signature: String,
    val securityToken: String,
    val host: String,
    val xOssCredential: String,
    val dir: String,
    val version: String,
    val xOssDate: String,
    val policy: String
) {
    companion object
}
