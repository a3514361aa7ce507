package ai.dorravex.app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.answerFor
import app.net.sse.AiAnswerData
import com.aliyun.TigerTally.TigerTallyAPI
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The stand-in answer stream, read through the app's HTTP client and decoded as the app decodes a chunk. */
@RunWith(RobolectricTestRunner::class)
class HomeStreamRouteTest {
    @Test
    fun answerStreamsAsChunksTheAppDecodes() {
        StandInServer.start().use {
            val body = """{"content":"is aspirin safe"}"""
            val request = Request.Builder().url("https://chat-stream.example/mdsse/chat/send")
                .addHeader("wToken", TigerTallyAPI.vmpSign(1, body.toByteArray())!!)
                .post(body.toRequestBody("application/json".toMediaType())).build()
            val chunks = mutableListOf<AiAnswerData>()
            val done = CountDownLatch(1)
            EventSources.createFactory(MyApplication.instance.networkClient.getClient()).newEventSource(request,
                object : EventSourceListener() {
                    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                        chunks += Json.decodeFromString(AiAnswerData.serializer(), data)
                    }
                    override fun onClosed(eventSource: EventSource) = done.countDown()
                    override fun onFailure(eventSource: EventSource, t: Throwable?, response: okhttp3.Response?) = done.countDown()
                })
            assertTrue(done.await(10, TimeUnit.SECONDS))
            assertTrue(chunks.size > 3)
            assertEquals("[DONE]", chunks.last().plusContent)
            assertEquals(answerFor("is aspirin safe"), chunks.dropLast(1).joinToString("") { it.plusContent!! })
            assertEquals(answerFor("is aspirin safe"), chunks.last().content)
        }
    }
}
