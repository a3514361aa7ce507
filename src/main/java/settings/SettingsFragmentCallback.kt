/*
 * Handles results for the settings screen, with caseIndex choosing the branch: 0 confirms a
 * log-off dialog and starts the request, 1 shows the account name from a user-info result, and any
 * other value finishes a log-off response. The log-off path reads the refresh token from the MMKV
 * store named token. On a successful response it clears that whole store and posts a LogoutEvent
 * over EventBus. Each branch casts p1 to its own payload type, so the caller must pass the
 * matching type for its index.
 */
package settings

import ai.dorravex.app.ui.settings.SettingsFragment
import android.app.AlertDialog
import androidx.lifecycle.viewModelScope
import api.BaseResponse
import api.DataResponse
import app.helpers.AppUtils
import app.helpers.UiHelpers
import app.login.LogoutEvent
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.launch
import ai.dorravex.app.utils.AppLogger

class SettingsFragmentCallback(val fragment: SettingsFragment, val caseIndex: Int): Function1<Any?, Unit> {

  override operator fun invoke(p1: Any?): Unit {
      when (caseIndex) {
          0 -> {
              var dialog = p1 as AlertDialog
              dialog.dismiss()
              val viewModel = fragment.viewModel
              // 调用注销接口
              val token = MMKV.mmkvWithID("token").decodeString("refreshToken", null)
              // With no stored token the dialog just closes and no request is sent.
              token?.let { refreshToken ->
                viewModel.viewModelScope.launch {
                  val response = LogOffParams(refreshToken)
                  viewModel.logOff(response)
                }
              }
          }

          1 -> {
              val result = p1 as Result<DataResponse<UserInfo>>
              if (result.isSuccess) {
                  val userInfoResponse = result.getOrNull()!!
                      AppLogger.info(fragment, userInfoResponse.toString())
                      if (userInfoResponse.isSuccess()) {


                          var userName = "";
                          var userInfo : UserInfo = userInfoResponse.data as UserInfo;
                          // The name is taken from mobile, then email, then nickname: a blank
                          // mobile with an email set shows the email, and all blank leaves the
                          // text empty.
                          if (!(userInfo.mobile.isNullOrBlank())) {
                              userName = userInfo.mobile!!
                          } else if (!(userInfo.email.isNullOrBlank())) {
                              userName = userInfo.email!!
                          } else if (!(userInfo.nickName.isNullOrBlank())) {
                              userName = userInfo.nickName!!
                          } else userName = "";

                          fragment.binding!!.accountText.setText(userName)

                      } else {

                          fragment.context?.let {
                              UiHelpers.showToast(it, userInfoResponse.msg)
                          }

                          // When the server rejects the request and the user is not logged in, the
                          // account content is hidden.
                          if(!AppUtils.isLoggedIn()){
                              fragment.hideContent();
                          }
                      }

              }
              result.exceptionOrNull()?.let { exception ->
                  AppLogger.error(fragment,"Error creating post: ${exception.message}")
                  if(!AppUtils.isLoggedIn()){
                      fragment.hideContent();
                  }
              }
          }

          else -> {
              val result = p1 as Result<BaseResponse>
              if (result.isSuccess) {
                  val result = result.getOrNull()!!
                  AppLogger.info(fragment, result.toString())
                  if (result.isSuccess()) {
                      // clear token
                      var kv = MMKV.mmkvWithID("token");
                      // clearAll empties every key in the token store, not only the refresh token.
                      kv.clearAll();

                      EventBus.getDefault().post(LogoutEvent())
                  }
                  // The toast shows for both successful and rejected responses, but only while the
                  // fragment has a context.
                  fragment.let { fragment ->
                      fragment.context?.let {
                          UiHelpers.showToast(it, result.msg)
                      }
                  }

              }
              result.exceptionOrNull()?.let { exception ->
                  AppLogger.error(fragment, "Error post: ${exception.message}")
                  fragment.let { fragment ->
                      fragment.context?.let {
                          UiHelpers.showToast(it, "Error post: ${exception.message}")
                      }

                  }
              }
          }
      }
  }
}
