package app.dialog

import kotlinx.serialization.Serializable

/** assets/timpush-configs.json of the TIM push SDK: the vendor push business ids that PushDeviceRegistrar sends. */
@Serializable
data class TimPushConfigs(val appConfig: AppConfig? = null) {
    @Serializable
    data class AppConfig(
        val honorPushBussinessId: String? = null,
        val huaweiPushBussinessId: String? = null,
        val xiaomiPushBussinessId: String? = null,
        val oppoPushBussinessId: String? = null,
        val vivoPushBussinessId: String? = null
    )
}
