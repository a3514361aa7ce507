/*
 * Robolectric tests of voice input on the home screen, reached from MainActivity with consent
 * recorded and a test server running. home() waits until HomeFragment is resumed inside
 * NaviFragment. microphone() swaps Robolectric's AudioRecord source for one that feeds given bytes
 * or fails. refusePrompt() answers the system permission request by denying each permission asked.
 * The tests then tap the voice button and check the bars, the view model's levels and job, the
 * settings dialog and Intent, the toast and the input text.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.startStandIn
import ai.dorravex.app.widget.VoiceWaveView
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioRecord
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** Voice input from MainActivity's start: the home screen's voice button, its bars and the input. */
@RunWith(RobolectricTestRunner::class)
class VoiceInputTest {
    /**
     * Returns the activity and its HomeFragment; await keeps polling until the fragment exists and
     * is resumed, so its binding and view model can be used.
     */
    private fun StandInServer.home(): Pair<MainActivity, HomeFragment> {
        consentGiven()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        // filterIsInstance picks the home among the shell's child fragments; takeIf turns one that
        // is not resumed yet into null, so await goes on waiting.
        return activity to await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.takeIf { it.isResumed } }
    }

    /** The user refuses the permission prompt on screen (Android's request activity); its permissions. */
    private fun StandInServer.refusePrompt(activity: MainActivity): List<String> {
        // The extra that Android's permission request uses for the permission names, in both the
        // request and the reply.
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        // Each poll takes the next Intent started for a result and keeps it only if it has the
        // request-permissions action.
        val ask = await { shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" } }
        val asked = ask.getStringArrayExtra(names)!!
        // Replies as the request activity would, with the same names and PERMISSION_DENIED for
        // each, so the app sees a full refusal.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra(names, asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { PackageManager.PERMISSION_DENIED }))
        // Idles the main looper so the app's result callback has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return asked.toList()
    }

    /** The microphone (Robolectric's AudioRecord source): a 100 ms frame each 10 ms, [said]'s bytes first, then silence; or [failing]. */
    private fun microphone(said: String = "", failing: Boolean = false): AtomicInteger {
        val bytes = said.toByteArray()
        // Counts the bytes handed out so far; the test polls it to know how much audio has been
        // delivered.
        val read = AtomicInteger()
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // With failing set, each read returns an error code and fills nothing.
                if (failing) return AudioRecord.ERROR_INVALID_OPERATION
                // The 10 ms sleep paces the reads.
                Thread.sleep(10)
                // Byte number read comes from said while it is in range, then 0: with a 20-byte
                // said, the first 20 bytes read are the text and all later ones are silence.
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = bytes.getOrElse(read.getAndIncrement()) { 0 }
                return sizeInBytes
            }
        }
        // Each AudioRecord the app creates after this reads from this source.
        ShadowAudioRecord.setSourceProvider { source }
        return read
    }

    @Test
    fun spokenWordsAreAppendedToTheInputAndTheWaveMovesWhileRecording() { startStandIn().use { server ->
        val (activity, home) = server.home()
        val b = home.binding
        // Granting first means the voice button starts recording without a prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val heard = microphone("fever for three days")
        // Existing text, so the test can show that recognised words are appended rather than
        // replacing it.
        b.etAskQuestion.setText("My child has ")

        b.ivVoiceEntry.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, b.recordingBar.visibility)
        assertTrue(b.root.findViewById<VoiceWaveView>(R.id.voice_wave)!!.isShown)
        // Three samples, each taken after 100 ms of looper time; toList copies the levels so each
        // sample is its own snapshot.
        val levels = (1..3).map { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); home.viewModel.voiceLevels.value!!.toList() }
        // All three differ, so the wave changed while recording.
        assertEquals(3, levels.distinct().size)
        // Waits until more than 3200 bytes have been read, well past the 20 spoken bytes, so
        // silence has followed them.
        server.await { heard.get().takeIf { it > 3200 } }

        b.ivFinishVoice.performClick()
        // Recognition ends asynchronously, so the test waits for the input to change.
        server.await { b.etAskQuestion.text.toString().takeIf { it != "My child has " } }
        assertEquals("My child has fever for three days", b.etAskQuestion.text.toString())
        // Finishing clears the view model's periodic job.
        assertNull(home.viewModel.voicePeriodicJob)
        assertEquals(View.INVISIBLE, b.recordingBar.visibility)
        assertEquals(View.VISIBLE, b.inputBar.visibility)
    } }

    @Test
    fun aRefusedMicrophoneShowsTheSettingsDialogAndAFailingRecorderAToast() { startStandIn().use { server ->
        val (activity, home) = server.home()
        val b = home.binding
        // The start's notification prompt is answered first (while one prompt is open, Android answers the next at once, empty).
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), server.refusePrompt(activity))
        b.ivVoiceEntry.performClick()
        // The voice button asks only for RECORD_AUDIO.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), server.refusePrompt(activity))
        // After the refusal the recording bar stays hidden.
        assertEquals(View.INVISIBLE, b.recordingBar.visibility)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("权限提醒", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        // The dialog's positive button opens this app's details page in Settings.
        dialog.findViewById<View>(R.id.positiveButton)!!.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:ai.dorravex.app", settings.dataString)

        // Granted, but the recorder fails: its toast, the input back, nothing recognised.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Permission is granted now, but every read fails.
        microphone(failing = true)
        b.ivVoiceEntry.performClick()
        // Waits until the latest toast shows the recorder-failure text.
        server.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "录音失败" } }
        assertEquals(View.VISIBLE, b.inputBar.visibility)
        assertEquals(View.INVISIBLE, b.recordingBar.visibility)
        // Twenty rounds of sleep and idle give any late recognition time to arrive; the input must
        // still be empty.
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("", b.etAskQuestion.text.toString())
    } }
}
