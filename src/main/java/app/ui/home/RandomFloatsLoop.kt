package app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.random.Random

// A suspending function that contains a long-running task
suspend fun CoroutineScope.randomFloatsLoop(viewModel: HomeViewModel) {
    while (isActive) {
        // Reseeded from the clock each tick, giving seven floats in [0, 1) every 100 ms until
        // cancelled.
        val random = Random(System.currentTimeMillis())
        val floats = FloatArray(7) { random.nextFloat() } // Directly use nextFloat()
        viewModel.navState.update(floats)
        delay(100)
    }
}
