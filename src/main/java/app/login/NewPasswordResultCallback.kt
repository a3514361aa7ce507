package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.NewPasswordFragment
import android.view.View
import api.BaseResponse
import api.DataResponse
import app.helpers.UiHelpers
import app.navigation.NavigationHelper
import com.tencent.mmkv.MMKV

/**
 * type 0 expects a BaseResponse and other types expect a DataResponse. A mismatched payload makes
 * the cast throw.
 */
internal class NewPasswordResultCallback(
    private val fragment: NewPasswordFragment,
    private val type: Int
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        when (type) {
            0 -> {
                result.onSuccess { response ->
                    val r = response as BaseResponse
                    when (r.isSuccess()) {
                        true -> {
                        }

                        false -> {
                            fragment.binding!!.errorText.visibility = View.VISIBLE
                            fragment.binding!!.errorText.text = r.msg
                        }
                    }
                }
                result.onFailure { exception ->
                    // 处理错误
                    val mmkv = MMKV.mmkvWithID("CountdownPrefs")
                    mmkv.encode("sendCode", false)
                    fragment.context?.let {
                        UiHelpers.showToast(it, exception.message.toString())
                    }
                }
            }

            else -> {
                result.onSuccess { response ->
                    if ((response as DataResponse<*>).isSuccess()){
                        // Navigation runs only for a successful response. An unsuccessful response
                        // shows nothing.
                        val n = NavigationHelper.findNavController(fragment).b
                        if (n.l(R.id.newPasswordFragment,false,false)){
                            n.b()
                        }
                    }
                }
                result.onFailure { exception ->
                    // 处理错误
                    fragment.context?.let {
                        UiHelpers.showToast(it, exception.message.toString())
                    }
                }
            }
        }
    }
}
