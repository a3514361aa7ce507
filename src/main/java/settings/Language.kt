package settings

/**
 * Pairs a language code with its display name; equality compares both values.
 */
data class Language(
    val code: String,
    val name: String
)
