/*
 * Unconditionally shows the error and resets owner, then stops its recorder.
 */
package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment

class RecorderInitFailureLambda(private val owner: HomeFragment) {
    suspend operator fun invoke() {
        owner.showErrorAndReset("录音设备初始化失败")
        owner.stopRecorder()
    }
}
