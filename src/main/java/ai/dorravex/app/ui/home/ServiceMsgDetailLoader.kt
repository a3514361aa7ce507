/*
 * Reads the alert type for task code 26_POINT, then fetches service message info. It maps the
 * alert type onto the info's type field, stores the result in serviceMsgState and reports it to
 * onComplete on the main dispatcher.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import app.ui.home.ServiceMsgInfo
import app.ui.home.ServiceMsgTypeData
import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * getServiceMsgDetail()：获取服务消息详情，并在主线程回调 onComplete
 */
suspend fun HomeViewModel.getServiceMsgDetailFlow(scope: CoroutineScope, onComplete: ((ServiceMsgInfo?) -> Unit)? = null) {
    val result = apiClient.get(
        "$alertUrl?taskCode=26_POINT",
        DataResponse.serializer(ServiceMsgTypeData.serializer())
    )
    val messageType = result.getOrNull()?.takeIf { it.isSuccess() }?.data?.alertType
    // A failed call, a response whose isSuccess is false, or a missing or empty alertType all end
    // here, with state cleared and null reported.
    if (messageType.isNullOrEmpty()) {
        serviceMsgState.value = null
        withContext(Dispatchers.Main) { onComplete?.invoke(null) }
        return
    }
    val detailResult = apiClient.get(serviceInfoUrl, ServiceMsgInfo.serializer())
    // Only HIGH_FREQ, FEEDBACK and FEATURE override type, to 4, 1 and 2; any other alert type
    // keeps the fetched type.
    detailResult.getOrNull()?.let { rawMessage ->
        val updated = when (messageType) {
            "HIGH_FREQ" -> rawMessage.copy(type = 4)
            "FEEDBACK" -> rawMessage.copy(type = 1)
            "FEATURE" -> rawMessage.copy(type = 2)
            else -> rawMessage
        }
        serviceMsgState.value = updated
        withContext(Dispatchers.Main) { onComplete?.invoke(updated) }
    }
    detailResult.exceptionOrNull()?.let { e ->
        serviceMsgState.value = null
        AppLogger.log(scope, "getServiceMsgDetail failed: ${e.message}")
        withContext(Dispatchers.Main) { onComplete?.invoke(null) }
    }
}
