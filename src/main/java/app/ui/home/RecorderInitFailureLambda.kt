package app.ui.home

class RecorderInitFailureLambda(private val owner: HomeFragment) {
    suspend operator fun invoke() {
        // Unlike RecordFailureLambda, this reports and stops without checking owner.recording.
        owner.showErrorAndReset("录音设备初始化失败")
        owner.stopRecording()
    }
}
