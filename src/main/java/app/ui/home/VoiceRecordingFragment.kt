/*
 * Manages microphone capture and a RealtimeAsrClient streaming session for subclasses, which
 * override onRecordingStarted and onRecordingStateChanged. The permission launcher calls
 * onRecordingStarted only when every requested permission was granted. startRecording sets
 * recording, notifies the subclass and runs recordOneSentence on the IO dispatcher. stopSession
 * tears everything down and reports recording as false, and onDestroyView calls it before the view
 * goes.
 */
package app.ui.home

import android.media.AudioRecord
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import ai.dorravex.app.ui.home.HomeFragment
import app.helpers.UiHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import m.RealtimeAsrClient
import kotlinx.coroutines.Job

open class VoiceRecordingFragment : Fragment() {
    var recording = false
    var connected = false
    var running = false
    var audioRecord: AudioRecord? = null
    var recordJob: Job? = null
    var streamSession: RealtimeAsrClient? = null
    @JvmField
    val permissions = arrayOf("android.permission.RECORD_AUDIO")
    /**
     * Registered in a field initializer because Fragment accepts registerForActivityResult only
     * before it is created.
     */
    @JvmField
    val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            // The microphone's permission (ActivityResultHandler's voice case, which FragmentCallbacks kind 6 stood
            // for): granted, the recording starts; refused, a dialog leads to the app's settings page.
            if (result.values.all { it }) onRecordingStarted()
            else UiHelpers.showConfirmDialog(requireContext(), "权限提醒", "录音需要访问“麦克风”，请到“应用信息 -> 权限”中授予，以启用语音转文字功能。",
                "去手动授权", "取消", cancelable = true, positiveCallback = { SettingsDialogCallback(this, 0).invoke(it) })
        }

    override fun onDestroyView() {
        stopSession()
        super.onDestroyView()
    }

    /**
     * Can be called repeatedly: every step tolerates a null recorder, job or session, and the
     * subclass hears false each time.
     */
    fun stopSession() {
        this.running = false
        this.connected = false
        stopRecorder()
        this.streamSession?.let { session ->
            session.finished = true
            session.webSocket?.cancel()
            session.webSocket = null
            session.committedText = ""
        }
        this.streamSession = null
        this.recording = false
        onRecordingStateChanged(false)
    }

    open fun onRecordingStarted() {}

    /** A recording starts: the subclass is told through onRecordingStateChanged(true), and the sentence is recorded (recordOneSentence). */
    fun startRecording() {
        this.recording = true
        onRecordingStateChanged(true)
        // The cast means only a HomeFragment instance can start recording; any other subclass
        // throws ClassCastException.
        recordJob = lifecycleScope.launch(Dispatchers.IO) { recordOneSentence(this@VoiceRecordingFragment as HomeFragment) }
    }

    open fun onRecordingStateChanged(isRecording: Boolean) {}

    fun stopRecorder() {
        this.recording = false
        // The job is cancelled first. The recorder is then stopped only while it is actually
        // recording, since stop on a recorder in another state can throw.
        this.recordJob?.cancel()
        this.recordJob = null
        try {
            val rec = this.audioRecord
            if (rec != null && rec.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                this.audioRecord?.stop()
            }
        } catch (e: Exception) {
            // The recorder may already be in an invalid state; it is released below anyway
        }
        // release runs even when stop threw. Nulling the field makes later calls skip the
        // recorder.
        this.audioRecord?.release()
        this.audioRecord = null
    }

    companion object
}
