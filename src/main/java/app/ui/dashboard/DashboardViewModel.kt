package app.ui.dashboard

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.C_2
import androidx.lifecycle.P_2
import api.DataResponse
import app.helpers.AppUtils
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer
import ai.dorravex.app.utils.AppLogger

class DashboardViewModel(application: Application): AndroidViewModel(application) {
    var liteReadState = LiteReadRequest()
    val liteListUrl =  "https://api.example/app/lite/list"
    val bannerUrl =  "https://json.example/prd/app-banner-list"
    val patientCountUrl =  "https://api.example/app/chat/patient/count"

    internal val apiService = (application as MyApplication).networkClient
    val liteReadLiveData = C_2<Result<DataResponse<LiteReadResponse>>>()
    val liteReadListLiveData = C_2<Result<DataResponse<LiteReadResponse>>>()
    val bannerLiveData = C_2<Result<DataResponse<BannerListResponse>>>()
    val patientCountLiveData = C_2<Result<DataResponse<Int>>>()

    fun loadPatientCount() {
        val isLoggedIn = AppUtils.isLoggedIn()
        // When logged out no request runs and patientCountLiveData receives nothing.
        if(!isLoggedIn) return
        P_2.f(this).launch {
            val ser = DataResponse.serializer(Int.serializer())
            val response = apiService.get(patientCountUrl, ser)
            patientCountLiveData.g(response)
        }
    }

    /**
     * The banner and lite-list requests run in separate coroutines, so either may post first.
     */
    fun refresh() {
        P_2.f(this).launch {
            val ser = DataResponse.serializer(BannerListResponse.serializer())
            val response = apiService.get(bannerUrl, ser)
            bannerLiveData.g(response)
        }
        // liteReadState is replaced with a fresh LiteReadRequest before the put sends it.
        liteReadState = LiteReadRequest()
        P_2.f(this).launch {
            val ser = LiteReadRequest.serializer()
            val ser2 = DataResponse.serializer(LiteReadResponse.serializer())
            val result = apiService.put(liteListUrl, liteReadState, ser, ser2)
            result.getOrNull()?.let {
                AppLogger.info(this, it.toString())
                // Response idMaps are kept on liteReadState and go out with its next put, as in
                // loadLiteReadLogged.
                liteReadState.idMaps = it.data.idMaps
            }
            result.onFailure {  error ->
                AppLogger.error(this, "Error creating post: ${error.message}")
            }
            // This posts on both success and failure, so observers must check the Result.
            liteReadLiveData.g(result)

        }
    }

    override fun onCleared() {
        // Only liteListUrl is passed to cancelRequest.
        apiService.cancelRequest(liteListUrl)
    }
}
