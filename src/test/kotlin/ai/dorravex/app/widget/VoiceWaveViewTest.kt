/*
 * Builds VoiceWaveView from an attribute set that gives only colour and amplitude, and checks that
 * both are read while the unset wave speed comes out as 0.2.
 */
package ai.dorravex.app.widget

import ai.dorravex.app.R
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoiceWaveViewTest {
    @Test
    fun readsItsWaveAttributesFromTheLayout() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.waveColor, "#FF0000").addAttribute(R.attr.waveAmplitude, "42.5").build()
        val view = VoiceWaveView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(Color.RED, view.waveColor)
        assertEquals(42.5f, view.amplitude, 0f)
        assertEquals(0.2f, view.waveSpeed, 0f)
    }
}
