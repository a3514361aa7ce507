package app.ui.home

// 用于列表展示的参考资料类型数据类
data class RefsTypeHeader(val type: String) : ListItem()
