// Stand-in for Tencent Cloud's one-sentence speech recognition SDK (asr-one-sentence-release.aar, served by no
// registry): only the members the app calls. recognize(audio, format, frequence) stands for the speech service: it
// hears 16 kHz 16-bit mono PCM, and what it recognises is the audio's non-silent (non-zero) bytes read as UTF-8 text,
// so a test speaks a sentence by feeding its bytes as the microphone's samples (Robolectric's ShadowAudioRecord
// source). It answers later, on the main thread, as the SDK does, through the listener's recognizeResult with the
// service's reply {"Response":{"Result", "AudioDuration" (ms), "RequestId"}}. The keys are not checked.
package com.tencent.cloud.qcloudasrsdk.onesentence

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudAudioFormat
import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudAudioFrequence
import org.json.JSONObject
import java.util.UUID

class QCloudOneSentenceRecognizer(activity: Activity, appId: String, secretId: String, secretKey: String) {
    private var listener: QCloudOneSentenceRecognizerListener? = null

    fun setCallback(listener: QCloudOneSentenceRecognizerListener?) { this.listener = listener }

    fun recognize(audioData: ByteArray, audioFormat: QCloudAudioFormat, frequence: QCloudAudioFrequence) {
        val text = String(audioData.filter { it != 0.toByte() }.toByteArray(), Charsets.UTF_8)
        val reply = JSONObject().put("Response", JSONObject().put("Result", text)
            .put("AudioDuration", audioData.size / 32).put("RequestId", UUID.randomUUID().toString()))
        Handler(Looper.getMainLooper()).post { listener?.recognizeResult(this, reply.toString(), null) }
    }
}
