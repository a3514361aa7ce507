package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerListener
import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudAudioFormat
import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudAudioFrequence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

// The Tencent Cloud ASR keys are not in the tree (nor the build config that held them); the SDK's stand-in needs none.
private const val ASR_APP_ID = ""
private const val ASR_SECRET_ID = ""
private const val ASR_SECRET_KEY = ""

/**
 * The voice input's recording (the one-sentence recognition that HomeFragment's base started): 16 kHz mono PCM16 from
 * the microphone into owner.audioRecord while owner.recording. HomeFragment.stopRecording (finish or cancel) stops and
 * releases the recorder, which ends the sentence; Tencent's one-sentence recognizer then gets it, and its reply reaches
 * owner.onResultReceived, which appends the text to the input. A recorder that can't start or fails while recording is
 * reported with a toast (RecorderInitFailureLambda, RecordFailureLambda), and nothing is recognised.
 */
suspend fun CoroutineScope.recordOneSentence(owner: HomeFragment) {
    val minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    val recorder = if (minBufferSize > 0) AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT, maxOf(minBufferSize, 6400)) else null
    if (recorder == null || recorder.state != AudioRecord.STATE_INITIALIZED) {
        recorder?.release()
        withContext(Dispatchers.Main) {
            owner.onRecordingStateChanged(false)
            RecorderInitFailureLambda(owner)()
        }
        return
    }
    owner.audioRecord = recorder
    recorder.startRecording()
    val sentence = ByteArrayOutputStream()
    val frame = ByteArray(3200)   // 100 ms
    while (isActive && owner.recording) {
        val read = recorder.read(frame, 0, frame.size)
        if (read < 0) break
        sentence.write(frame, 0, read)
    }
    withContext(Dispatchers.Main) {
        // The wave stops with the recording. A read error while still recording is a failure; after a stop it is not.
        owner.onRecordingStateChanged(false)
        RecordFailureLambda(owner)()
    }
    ensureActive()
    val activity = owner.activity ?: return
    val recognizer = QCloudOneSentenceRecognizer(activity, ASR_APP_ID, ASR_SECRET_ID, ASR_SECRET_KEY)
    recognizer.setCallback(object : QCloudOneSentenceRecognizerListener {
        override fun didStartRecord() {}
        override fun didStopRecord() {}
        override fun recognizeResult(recognizer: QCloudOneSentenceRecognizer?, result: String?, exception: Exception?) {
            if (owner.bindingOrNull != null) owner.onResultReceived(result, exception)
        }
    })
    recognizer.recognize(sentence.toByteArray(), QCloudAudioFormat.QCloudAudioFormatPcm, QCloudAudioFrequence.QCloudAudioFrequence16k)
}
