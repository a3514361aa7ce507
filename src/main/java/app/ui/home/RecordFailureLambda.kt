/*
 * Only while owner.recording is set, shows an error, resets, then stops the recorder.
 */
package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment

class RecordFailureLambda(private val owner: HomeFragment) {
    suspend operator fun invoke() {
        if (owner.recording) {
            owner.showErrorAndReset("录音失败")
            owner.stopRecorder()
        }
    }
}
