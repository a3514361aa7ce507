package analytics

/** Installer package names of the app stores, with the channel name each one reports. */
internal object DeviceInfoHelper {
    val channelNames = mapOf(
        "com.huawei.appmarket" to "huawei", "com.hihonor.appmarket" to "honor", "com.xiaomi.market" to "xiaomi",
        "com.heytap.market" to "oppo", "com.oppo.market" to "oppo", "com.bbk.appstore" to "vivo",
        "com.tencent.android.qqdownloader" to "yingyongbao", "com.android.vending" to "googleplay"
    )
}
