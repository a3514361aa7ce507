// Stand-in for the Tencent one-sentence ASR SDK's audio formats (see ../QCloudOneSentenceRecognizer.kt): the one the app sends.
package com.tencent.cloud.qcloudasrsdk.onesentence.common

enum class QCloudAudioFormat(val format: String) { QCloudAudioFormatPcm("pcm") }
