/*
 * Streams microphone audio to a realtime speech-recognition socket: 16 kHz mono 16-bit PCM is read
 * in chunks and each chunk is sent as a binary frame on client.webSocket while the coroutine is
 * active and owner.recording stays true. The recorder is published on owner.audioRecord during
 * capture. Setup failures and thrown exceptions are reported through owner.handleSpeechRecordError
 * on the main thread. A negative read result is only logged and ends the loop. The finally block
 * always stops and releases whatever recorder was created.
 */
package app.ui.home

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import m.RealtimeAsrClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ai.dorravex.app.utils.AppLogger
import ai.dorravex.app.ui.home.HomeFragment
import okio.ByteString.Companion.toByteString

suspend fun CoroutineScope.audioCaptureLoop(
    owner: HomeFragment,
    client: RealtimeAsrClient
) {
    var recorder: AudioRecord? = null
    try {
            val minBufferSizeRaw = AudioRecord.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            // A non-positive value is an error code meaning this format is unsupported; nothing
            // has been created yet, so returning leaves finally with nothing to release.
            if (minBufferSizeRaw <= 0) {
                withContext(Dispatchers.Main) {
                    owner.handleSpeechRecordError(ai.dorravex.app.R.string.speech_recognition_failed)
                }
                return
            }

            // 16000 samples/s × 2 bytes is 32000 bytes/s, so the 6400-byte floor holds at least
            // 200 ms of audio.
            val minBufferSize = maxOf(minBufferSizeRaw, 6400)
            recorder = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize
            )

            if (recorder.state != AudioRecord.STATE_INITIALIZED) {
                withContext(Dispatchers.Main) {
                    owner.handleSpeechRecordError(ai.dorravex.app.R.string.speech_recognition_failed)
                }
                return
            }

            owner.audioRecord = recorder
            // 3200 bytes is 1600 samples, or 100 ms per frame.
            val buffer = ByteArray(3200)
            recorder.startRecording()

            while (isActive && owner.recording) {
                val readCount = recorder.read(buffer, 0, buffer.size)
                if (readCount > 0) {
                    // A full read sends the buffer as is; a short read, such as 1000 of 3200
                    // bytes, copies only the valid bytes so stale data from a prior read is not
                    // sent.
                    val framePayload = if (readCount == buffer.size) {
                        buffer
                    } else {
                        buffer.copyOf(readCount)
                    }
                    client.webSocket?.send(framePayload.toByteString())
                } else if (readCount < 0) {
                    AppLogger.error(this, "AsrOneSentenceFragment", "AudioRecord read error: $readCount")
                    break
                }
            }
        } catch (e: Exception) {
            AppLogger.error(this, "AsrOneSentenceFragment", "audio capture failed: ${e.message}")
            withContext(Dispatchers.Main) {
                owner.handleSpeechRecordError(ai.dorravex.app.R.string.speech_recognition_failed)
            }
        } finally {
            try {
                // The recorder is stopped only if it is recording, and any error from stop is
                // swallowed so that release below still runs.
                if (recorder != null && recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop()
                }
            } catch (_: Exception) {
            }
            recorder?.release()
            // The field is cleared only when it still holds this loop's recorder, so any other
            // instance stored there is left alone.
            if (owner.audioRecord === recorder) {
                owner.audioRecord = null
            }
        }
    }
