/*
 * Reports a recording-setup failure by showing a fixed error message through showErrorAndReset,
 * then dismissing the HomeFragment.
 */
package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment

class ReportInitFailureLambda(private val owner: HomeFragment) {

    operator fun invoke() {
        owner.showErrorAndReset("无法初始化录音设备")
        owner.dismiss()
    }
}
