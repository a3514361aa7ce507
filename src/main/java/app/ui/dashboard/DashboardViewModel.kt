/*
 * Holds LiveData for the dashboard's banners, its lite-read list and a patient count, and fills
 * each one with the Result of a network call launched in viewModelScope. refresh starts the banner
 * GET and the lite-list PUT as two independent coroutines, so their results can arrive in either
 * order. liteReadState carries idMaps between requests: refresh resets it, the PUT sends it as the
 * body, and a successful response writes its idMaps back for the next request. cancelCall and
 * onCleared both call cancelRequest with liteListUrl.
 */
package app.ui.dashboard

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.DataResponse
import app.helpers.AppUtils
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer
import ai.dorravex.app.utils.AppLogger

class DashboardViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Body of the lite-list PUT; loadLiteReadLogged also sends this object and updates it.
     */
    var liteReadState = IdMapsData()
    val liteListUrl =  "https://api.example/app/lite/list"
    val bannerUrl =  "https://json.example/prd/app-banner-list"
    val patientCountUrl =  "https://api.example/app/chat/patient/count"

    internal val apiService = (application as MyApplication).networkClient
    val liteReadLiveData = MutableLiveData<Result<DataResponse<LiteReadResponse>>>()
    val liteReadListLiveData = MutableLiveData<Result<DataResponse<LiteReadResponse>>>()
    val bannerLiveData = MutableLiveData<Result<DataResponse<BannerListResponse>>>()
    val patientCountLiveData = MutableLiveData<Result<DataResponse<Int>>>()

    /**
     * For a logged-out user nothing is requested and patientCountLiveData keeps its old value.
     */
    fun loadPatientCount() {
        val isLoggedIn = AppUtils.isLoggedIn()
        if(!isLoggedIn) return
        viewModelScope.launch {
            val ser = DataResponse.serializer(Int.serializer())
            val response = apiService.get(patientCountUrl, ser)
            // setValue works here because viewModelScope runs on the main dispatcher.
            patientCountLiveData.setValue(response)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            val ser = DataResponse.serializer(BannerListResponse.serializer())
            val response = apiService.get(bannerUrl, ser)
            bannerLiveData.setValue(response)
        }
        // liteReadState is replaced with a fresh IdMapsData before the put sends it.
        liteReadState = IdMapsData()
        // liteReadLiveData receives the Result whether the call succeeded or failed.
        viewModelScope.launch {
            val ser = IdMapsData.serializer()
            val ser2 = DataResponse.serializer(LiteReadResponse.serializer())
            val result = apiService.put(liteListUrl, liteReadState, ser, ser2)
            result.getOrNull()?.let {
                AppLogger.info(this, it.toString())
                // The idMaps are stored on the same object that a later loadLiteReadLogged call
                // sends.
                liteReadState.idMaps = it.data.idMaps
            }
            result.onFailure {  error ->
                AppLogger.error(this, "Error creating post: ${error.message}")
            }
            liteReadLiveData.setValue(result)

        }
    }

    /** A list item's tap (LiteReadFragment): drops the list request still running. */
    fun cancelCall() = apiService.cancelRequest(liteListUrl)

    /**
     * Only the lite-list request is cancelled here; the banner and count coroutines end with
     * viewModelScope.
     */
    override fun onCleared() {
        apiService.cancelRequest(liteListUrl)
    }
}
