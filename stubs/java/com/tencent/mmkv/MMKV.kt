// Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose native library can't load on the
// JVM: the members that the app calls, with each store's values kept in a file under the app's files dir,
// so that they outlive a restart.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {

    private val values = HashMap<String, Any>()

    init {
        if (file.exists()) {
            val props = Properties()
            file.inputStream().use { props.load(it) }
            for (key in props.stringPropertyNames()) {
                val raw = props.getProperty(key)
                val value = raw.substring(2)
                values[key] = when (raw[0]) {
                    'b' -> value.toBoolean()
                    'i' -> value.toInt()
                    'l' -> value.toLong()
                    'f' -> value.toFloat()
                    else -> value
                }
            }
        }
    }

    private fun put(key: String, value: Any?): Boolean = synchronized(this) {
        if (value == null) values.remove(key) else values[key] = value
        val props = Properties()
        for ((k, v) in values) {
            val type = when (v) { is Boolean -> 'b'; is Int -> 'i'; is Long -> 'l'; is Float -> 'f'; else -> 's' }
            // Each value is stored as its type letter, a colon and its text in a Properties file,
            // not in MMKV's own memory-mapped format; the loader strips that two-character prefix.
            props.setProperty(k, "$type:$v")
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
        true
    }

    /**
     * A key that holds another type gives the default here, unlike MMKV, which records no types.
     */
    private inline fun <reified T> get(key: String, default: T): T = synchronized(this) { values[key] as? T ?: default }

    fun encode(key: String, value: String?) = put(key, value)
    fun encode(key: String, value: Boolean) = put(key, value)
    fun encode(key: String, value: Int) = put(key, value)
    fun encode(key: String, value: Long) = put(key, value)
    fun encode(key: String, value: Float) = put(key, value)

    fun decodeString(key: String): String? = get<String?>(key, null)
    fun decodeString(key: String, default: String?): String? = get(key, default)
    fun getString(key: String, default: String?): String? = get(key, default)
    fun decodeBool(key: String): Boolean = get(key, false)
    fun decodeBool(key: String, default: Boolean): Boolean = get(key, default)
    fun decodeInt(key: String): Int = get(key, 0)
    fun decodeInt(key: String, default: Int): Int = get(key, default)
    fun decodeLong(key: String): Long = get(key, 0L)

    fun containsKey(key: String): Boolean = synchronized(this) { values.containsKey(key) }
    fun removeValueForKey(key: String) { put(key, null) }
    fun clearAll() = synchronized(this) {
        values.clear()
        file.delete()
        Unit
    }

    companion object {
        private var root: File? = null
        private val stores = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String = synchronized(this) {
            val dir = File(context.filesDir, "mmkv")
            if (dir != root) {
                root = dir
                stores.clear()
            }
            dir.path
        }

        @JvmStatic
        fun mmkvWithID(id: String): MMKV = synchronized(this) {
            val dir = checkNotNull(root) { "You should Call MMKV.initialize() first." }
            stores.getOrPut(id) { MMKV(File(dir, id)) }
        }
    }
}
