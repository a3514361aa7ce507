/*
 * Wraps one language code string as a single read-only property.
 */
package settings

class LanguageCode(val newLanguageCode: String)
