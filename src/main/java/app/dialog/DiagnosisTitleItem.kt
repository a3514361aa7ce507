package app.dialog

/** The phone makers whose push channels TIM push serves (PushDeviceRegistrar's vendor). */
enum class DiagnosisTitleItem { HONOR, HUAWEI, XIAOMI, OPPO, VIVO }
