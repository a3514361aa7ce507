/*
 * Fetches the pending service-feedback card in two requests: an alert type from alertUrl with
 * taskCode=26_POINT, then the detail from serviceInfoUrl. Each outcome is passed to
 * viewModel.stopState.g and reported to owner on the main thread, through onDispatch with the info
 * or through onClear. fetch is a CoroutineScope extension, so it must be called with a scope as
 * receiver.
 */
package app.ui.home

import api.DataResponse
import app.util.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取服务反馈类的内容
 */
class ServiceMsgDetailFetcher(val viewModel: HomeViewModel,val owner: ServiceMsgCallback) {

    suspend fun CoroutineScope.fetch(){
        val apiClient = viewModel.apiClient
        val state = viewModel.stopState
        val msgTypeResult = apiClient.get2(viewModel.alertUrl + "?taskCode=26_POINT", DataResponse.serializer(ServiceMsgTypeData.serializer()))
        // A failed request, an unsuccessful response or missing data each leave msgType null.
        val msgTypeData=msgTypeResult.getOrNull()?.takeIf { it.isSuccess() }?.data
        val msgType=msgTypeData?.alertType
        // A null or empty type ends the fetch here without the detail request.
        if(msgType.isNullOrEmpty()){
            //无需要反馈的信息
            state.g(null)
            // owner callbacks are switched to the main thread here and in both later branches.
            withContext(Dispatchers.Main) {
                owner.onClear()
            }
            return
        }
        val msgDetailResult = apiClient.get2(viewModel.serviceInfoUrl, ServiceMsgInfo.serializer())
        msgDetailResult.getOrNull()?.also {
            // Known alert types set a fixed card kind (type). Any other type keeps the server's
            // value.
            val info = when(msgType) {
                "HIGH_FREQ" -> {
                    it.copy(type = 4)
                }

                "FEEDBACK" -> {
                    it.copy(type = 1)
                }

                "FEATURE" -> {
                    it.copy(type = 2)
                }

                else -> it
            }
            state.g(info)
            withContext(Dispatchers.Main){
                owner.onDispatch(info)
            }
        }?: msgDetailResult.exceptionOrNull()?.also {
            state.g(null)
            AppLog.log(this, "getServiceMsgDetail failed: ${it.message}")
            withContext(Dispatchers.Main) {
                owner.onClear()
            }
        }

    }
}
