/*
 * Supplies the reference configuration from three sources: a JSON asset bundled with the app, a
 * string cached in MMKV, or a remote endpoint. Reads prefer the cache and fall back to the asset.
 * refreshConfig fetches the remote copy and replaces the cache only when its version is higher.
 * When the fetch fails and the cache is empty, it seeds the cache from the asset. Cache reads and
 * writes share the "KeyNotClear" store and the "reference_config_json" key.
 */
package app.reference

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * 参考配置仓库：负责从本地 assets 兜底、从 MMKV 读取缓存、从远端按需刷新。
 *
 * 设计目标：
 * 1) 无缓存也能用：远端拉取失败且无缓存时落地 assets 配置；
 * 2) 远端可热更：仅当远端 version > 本地 version 才覆盖写入缓存；
 * 3) 配置可解析：解析异常时记录日志并返回 null。
 */
object ReferenceConfigRepository {
    /**
     * Unknown keys in cached or asset JSON are skipped instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * 根据类型匹配一条启用的参考类型配置。
     *
     * 匹配规则：
     * - 先读缓存配置，没有时读 assets 配置；
     * - `type` 或任一 `aliases` 包含给定类型即匹配。
     */
    fun findMatchingType(typeRaw: String?): ReferenceTypeConfig? {
        // Blank or null input returns null before any config is loaded.
        val t = typeRaw?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val cfg = loadCachedConfig() ?: loadConfigFromAssets() ?: return null
        // Matching is by substring, and the first enabled entry in list order wins; for example t
        // = "news" matches a type of "news_article".
        return cfg.types.firstOrNull { item ->
            item.enabled && (item.type.contains(t) || item.aliases.any { alias -> alias.contains(t) })
        }
    }

    /** 从 assets 读取默认配置（兜底）。 */
    fun loadConfigFromAssets(): ReferenceConfig? = runCatching {
        MyApplication.instance.assets.open("dorravex_reference_config.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
            .let { json.decodeFromString<ReferenceConfig>(it) }
    }.onFailure { t ->
        AppLogger.logError("ReferenceConfigRepository", "读取assets参考配置失败: ${t.message}")
    }.getOrNull()

    /** 从 MMKV 读取缓存配置。 */
    fun loadCachedConfig(): ReferenceConfig? {
        val mmkv = MMKV.mmkvWithID("KeyNotClear")
        val raw = mmkv.decodeString("reference_config_json", null) ?: return null
        // A parse error is logged and turns into null, so findMatchingType falls back to the asset
        // file.
        return runCatching { json.decodeFromString<ReferenceConfig>(raw) }
            .onFailure { t -> AppLogger.logError("ReferenceConfigRepository", "本地存储参考配置解析失败: ${t.message}") }
            .getOrNull()
    }

    /** 写入 MMKV 缓存。 */
    internal fun saveCachedConfig(apiClient: NetworkClient, config: ReferenceConfig) {
        // The config is written with apiClient.jsonCodec but read back with this object's json.
        val raw = apiClient.jsonCodec.encodeToString(ReferenceConfig.serializer(), config)
        MMKV.mmkvWithID("KeyNotClear").encode("reference_config_json", raw)
    }

    /**
     * 远端刷新：拉取远端配置并与本地缓存版本比较：
     * - remote.version > local.version：覆盖写入缓存；
     * - 否则：不覆盖。
     */
    internal suspend fun refreshConfig(apiClient: NetworkClient) {
        val local = loadCachedConfig()
        val result = apiClient.get(
            url = "https://json.config.example/prd/reference_config",
            responseType = ReferenceConfig.serializer(),
        )
        result.onSuccess { remote ->
            val localVersion = local?.version ?: 0
            // A missing or unparsable cache counts as version 0; with local 3, remote 5 is saved,
            // while remote 3 or 2 is only logged.
            if (remote.version > localVersion) {
                saveCachedConfig(apiClient, remote)
                AppLogger.logInfo("ReferenceConfigRepository", "远端配置已覆盖本地: localVersion=$localVersion, remoteVersion=${remote.version}")
            } else {
                AppLogger.logInfo("ReferenceConfigRepository", "本地配置已是最新: localVersion=$localVersion, remoteVersion=${remote.version}")
            }
        }.onFailure { t ->
            AppLogger.logError("ReferenceConfigRepository", "拉取远端参考配置失败，继续使用本地缓存: ${t.message}")
            // 无缓存时，把 assets 默认配置落地一份。
            val cached = MMKV.mmkvWithID("KeyNotClear").decodeString("reference_config_json", null)
            // This checks the raw cached string, so any non-empty stored text, even text that
            // failed to parse, stops the asset copy from being written.
            if (cached.isNullOrEmpty()) {
                loadConfigFromAssets()?.let { defaults ->
                    saveCachedConfig(apiClient, defaults)
                    AppLogger.logInfo("ReferenceConfigRepository", "已将assets默认参考配置写入本地存储")
                }
            }
        }
    }
}
