package app.ui.home

/**
 * 展示在列表中的服务功能项
 */
data class ServiceFeatureItem(val data: ServiceFeatureData, val alertType: String = "FEATURE") : ListItem()
