package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.random.Random

/**
 * Suspend function:
 * Every 100ms while active, generates 7 random voice level values (0.0-1.0)
 * and sends them to voiceLevels.
 */
internal suspend fun HomeViewModel.pollVoiceLevels() = coroutineScope {
    while (isActive) {
        // A new generator seeded from the clock is created on each tick.
        val random = Random(System.currentTimeMillis())
        // nextFloat gives each of the seven values in [0, 1).
        val levels = FloatArray(7) { random.nextFloat() }
        voiceLevels.postValue(levels)

        delay(100)
    }
}
