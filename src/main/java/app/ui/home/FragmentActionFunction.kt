/*
 * Wraps one HomeFragment action, chosen by an integer code fixed at construction, as a no-argument
 * function returning Any?. Codes 0, 1 and 3 return a Boolean check result, codes 2, 4 and 5 run a
 * side effect and return Unit, and any other code falls to the login-dependent branch.
 */
package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import app.helpers.AppUtils
import app.helpers.UiHelpers
import com.tencent.mmkv.MMKV

class FragmentActionFunction(
    private val fragment: HomeFragment,
    private val action: Int
) : () -> Any? {

    override fun invoke(): Any? = when (action) {
        // 0: AI 状态为 0 时提示并返回 true，否则返回 false
        0 -> {
            // If aiState holds null or any value other than 0, no toast is shown and false is
            // returned.
            val cond = fragment.viewModel.aiState.value == 0
            if (cond) {
                fragment.getContext()?.let { UiHelpers.showToast(it, fragment.getString(2131886606)) }
                true
            } else {
                false
            }
        }

        // 1: 仅返回条件 Boolean
        1 -> fragment.isResumed && !fragment.isHidden && fragment.binding.layoutLogin.root.getVisibility() != 0 && ((fragment.getParentFragment() as? NaviFragment)?.loaded != true)

        // 2: refreshPatientCard()
        2 -> {
            fragment.refreshPatientCard()
            Unit
        }

        // 3: 仅返回条件 Boolean
        3 -> fragment.isResumed && ((fragment.getParentFragment() as? NaviFragment)?.loaded != true)

        // 4: 记录已展示文件选择引导，并选择 PDF
        4 -> {
            val prefs: MMKV = MMKV.mmkvWithID("ClickBackPrefs")
            prefs.encode("has_shown_file_pick_guide", true)
            fragment.binding.ivFile.performClick()
            Unit
        }

        // 5: 请求相机权限
        5 -> {
            fragment.binding.ivCamera.performClick()
            Unit
        }

        // 兜底：已登录时 startNewChat()，否则 hideKeyboard()
        else -> {
            // Login state is read on each invocation, not at construction, so the same instance
            // can click different views over time.
            if (AppUtils.isLoggedIn()) fragment.binding.ivNewChat.performClick() else fragment.binding.vMask.performClick()
            Unit
        }
    }
}
