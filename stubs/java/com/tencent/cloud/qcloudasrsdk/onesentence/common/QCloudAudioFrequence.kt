// Stand-in for the Tencent one-sentence ASR SDK's engine types (see ../QCloudOneSentenceRecognizer.kt): the one the app asks for.
package com.tencent.cloud.qcloudasrsdk.onesentence.common

enum class QCloudAudioFrequence(val frequence: String) { QCloudAudioFrequence16k("16k_zh") }
