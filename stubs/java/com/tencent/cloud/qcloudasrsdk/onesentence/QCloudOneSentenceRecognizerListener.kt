// Stand-in for the Tencent one-sentence ASR SDK's callback interface (see QCloudOneSentenceRecognizer.kt).
package com.tencent.cloud.qcloudasrsdk.onesentence

interface QCloudOneSentenceRecognizerListener {
    fun didStartRecord()
    fun didStopRecord()
    fun recognizeResult(recognizer: QCloudOneSentenceRecognizer?, result: String?, exception: Exception?)
}
