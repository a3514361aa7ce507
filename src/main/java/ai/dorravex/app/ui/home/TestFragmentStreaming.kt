/*
 * Cuts a string into ten-character chunks through a cold flow and feeds them to a
 * TextStreamCollector that shares one StringBuilder, suspending until every chunk is delivered.
 */
package ai.dorravex.app.ui.home

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

internal suspend fun TestFragment.streamMarkdown(longString: String) {
    val finalStringBuilder = StringBuilder()


    // Emits the text in chunks of ten characters, 100 ms apart
    val processedStream = flow {
        var position = 0
        while (position < longString.length) {
            // For a 25-character string the chunks span 0–10, 10–20 and 20–25.
            val end = minOf(position + 10, longString.length)
            val chunk = longString.substring(position, end)
            emit(chunk)
            delay(100)
            position = end
        }
    }

    processedStream.collect(
        TextStreamCollector(finalStringBuilder, this@streamMarkdown)
    )
}
