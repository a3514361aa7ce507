/*
 * Checks which reference config ReferenceConfigRepository serves. Before anything is stored,
 * lookups come from the asset. A refresh whose fetch fails with nothing cached stores that asset,
 * at version 1 with eight types. A fetched config replaces the cache only when its version is
 * newer. Once a config is stored, findMatchingType reads it in place of the asset. All steps share
 * the repository's process-wide cache, so their order matters.
 */
package ai.dorravex.app.answers

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.answers
import ai.dorravex.app.startStandIn
import app.reference.ReferenceConfigRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferenceConfigTest {
    private val client get() = MyApplication.instance.networkClient

    @Test
    fun aNewerFetchedConfigIsCachedElseTheAssetIsStoredAndAStoredConfigWins() {
        assertNull(ReferenceConfigRepository.loadCachedConfig())
        assertEquals("detail", ReferenceConfigRepository.findMatchingType("guideline")!!.openMode)
        // Lookups are not exact matches: "websearch" finds the type "webSearch", and further down
        // "pod" finds "podcast".
        assertEquals("webSearch", ReferenceConfigRepository.findMatchingType("websearch")!!.type)
        assertNull(ReferenceConfigRepository.findMatchingType("podcast"))

        // The fetch fails while nothing is stored: the asset is stored in its place.
        startStandIn().close()
        runBlocking { ReferenceConfigRepository.refreshConfig(client) }
        assertEquals(1, ReferenceConfigRepository.loadCachedConfig()!!.version)
        assertEquals(8, ReferenceConfigRepository.loadCachedConfig()!!.types.size)

        startStandIn().use { server ->
            server.answers.referenceConfigVersion = 3; server.answers.referenceTypes[0] = "podcast"
            runBlocking { ReferenceConfigRepository.refreshConfig(client) }
            assertEquals(3, ReferenceConfigRepository.loadCachedConfig()!!.version)
            // Only a newer version replaces the cache.
            server.answers.referenceConfigVersion = 3; server.answers.referenceTypes[0] = "video"
            // This config also says version 3, which is not newer than the cached 3, so "video" is
            // dropped and "podcast" stays. The lookup of "pod" below checks this.
            runBlocking { ReferenceConfigRepository.refreshConfig(client) }
        }
        // A stored config is read before the asset.
        assertEquals("podcast", ReferenceConfigRepository.findMatchingType("pod")!!.type)
        // The stored config has no "guideline" type, and the asset that had one is not consulted
        // any more.
        assertNull(ReferenceConfigRepository.findMatchingType("guideline"))
    }
}
