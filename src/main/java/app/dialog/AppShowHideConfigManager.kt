package app.dialog

import androidx.lifecycle.MutableLiveData
import ai.dorravex.app.net.NetworkClient
import app.data.model.AppShowHideConfigData
import ai.dorravex.app.utils.AppLogger
import kotlinx.serialization.json.Json
import com.tencent.mmkv.MMKV

/**
 * 应用显示/隐藏配置管理器（远程开关配置）
 *
 * 职责：
 * 1. 从远程拉取最新配置
 * 2. 将配置序列化后存入 MMKV
 * 3. 通过 LiveData 将配置广播出去
 */
object AppShowHideConfigManager {

	// ─── 远程配置地址 ────────────────────────────────────────────────────────
	private const val CONFIG_URL = "https://json.example/prd/DorraVexAppShowHide"

	// ─── MMKV KEY ───────────────────────────────────────────────────────────
	/** [KeyNotClear]ID 下的配置 JSON 缓存 Key */
	private const val KEY_CONFIG_JSON = "app_show_hide_config_json"

	// 默认 json编解码器
	private val json = Json {
		// Unknown or loosely formatted fields from the server do not make decoding fail.
		ignoreUnknownKeys = true
		isLenient = true
	}

	// ─── 内存中当前有效配置 ───────────────────────────────────────────────────
	// Starts from the cached JSON of the last fetch (if any), so a failed fetch keeps the old config.
	@Volatile
	var config: AppShowHideConfigData = MMKV.mmkvWithID("KeyNotClear").decodeString(KEY_CONFIG_JSON)
		?.let { json.decodeFromString(AppShowHideConfigData.serializer(), it) } ?: AppShowHideConfigData()
		private set

	// ─── 内部 LiveData ───────────────────────────────────────────────────────
	private val configLiveData = MutableLiveData<AppShowHideConfigData>()

	/** 对外暴露的配置 LiveData */
	val publicConfigLiveData: MutableLiveData<AppShowHideConfigData> = configLiveData

	// ─── 公开方法 ────────────────────────────────────────────────────────────

	/**
	 * 拉取远程配置，拉取成功则更新内存、写入 MMKV 缓存并广播 LiveData；
	 * 拉取失败则记录日志，继续使用旧配置。
	 */
	internal suspend fun fetchConfig(networkClient: NetworkClient) {
		// On failure the in-memory config stays as it was.
		networkClient.get(CONFIG_URL, AppShowHideConfigData.serializer()).onSuccess { data ->
			// 更新内存配置
			config = data
			// 写入 MMKV 缓存
			val jsonText = json.encodeToString(AppShowHideConfigData.serializer(), data)
			// Stored under the "KeyNotClear" MMKV instance, which is kept apart from the default
			// one. Every successful fetch overwrites the cached JSON.
			val kv = MMKV.mmkvWithID("KeyNotClear")
			kv.encode(KEY_CONFIG_JSON, jsonText)
			// 广播 LiveData
			configLiveData.postValue(data)

			AppLogger.info(
				this, "AppShowHideConfigManager",
				"远程开关配置已更新: inviteCode=${data.inviteCode}, certPage=${data.certPage}, taskCenter=${data.taskCenter}"
			)
		}.onFailure { e ->
			AppLogger.error(this, "AppShowHideConfigManager", "拉取远程开关配置失败，继续使用本地缓存: ${e.message}")
		}
	}
}
