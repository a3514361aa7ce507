package ai.dorravex.app.answers

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.answers
import ai.dorravex.app.startStandIn
import app.reference.ReferenceConfig
import app.reference.ReferenceConfigRepository
import app.reference.ReferenceTypeConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferenceConfigTest {
    private val client get() = MyApplication.instance.networkClient

    @Test
    fun theAssetAnswersThenIsStoredWhenTheFetchFailsAndAStoredConfigWins() {
        assertNull(ReferenceConfigRepository.loadCachedConfig())
        assertEquals("detail", ReferenceConfigRepository.findMatchingType("guideline")!!.openMode)
        assertEquals("webSearch", ReferenceConfigRepository.findMatchingType("websearch")!!.type)
        assertNull(ReferenceConfigRepository.findMatchingType("podcast"))

        startStandIn().use { server ->
            server.answers.referenceConfigVersion = 3
            runBlocking { ReferenceConfigRepository.refreshConfig(client) }
            assertEquals("/prd/reference_config", server.sent.last().path)
        }
        // The reply is no envelope, so NetworkClient refuses it: the asset is stored in its place.
        assertEquals(1, ReferenceConfigRepository.loadCachedConfig()!!.version)
        assertEquals(8, ReferenceConfigRepository.loadCachedConfig()!!.types.size)

        // A stored config is read before the asset.
        ReferenceConfigRepository.saveCachedConfig(client, ReferenceConfig(version = 4, types = listOf(ReferenceTypeConfig("podcast"))))
        assertEquals("podcast", ReferenceConfigRepository.findMatchingType("pod")!!.type)
        assertNull(ReferenceConfigRepository.findMatchingType("guideline"))
    }
}
