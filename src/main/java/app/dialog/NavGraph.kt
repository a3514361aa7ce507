package app.dialog

import kotlinx.serialization.json.Json

/** The brand names of the Xiaomi and OPPO families, and the JSON reader of timpush-configs.json. */
internal object NavGraph {
    val xiaomiBrands = setOf("xiaomi", "redmi", "poco", "blackshark")
    val oppoBrands = setOf("oppo", "oneplus", "realme")
    val json = Json { ignoreUnknownKeys = true }
}
