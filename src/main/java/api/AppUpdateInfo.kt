/*
 * Holds update settings: minimum version, force flag, download link and display texts by key.
 */
package api

data class AppUpdateInfo(
    val shouldUpdateGlobal: Boolean? = null,
    val minVersion: String?,  // 最低支持版本
    val forceUpdate: Boolean, // 是否强制更新
    val downloadUrl: String?, // 下载地址
    val displayText: Map<String, DisplayText>?  // 显示文本
)
