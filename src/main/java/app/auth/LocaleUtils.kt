package app.auth

import ai.dorravex.app.MyApplication
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.tencent.mmkv.MMKV
import java.util.Locale

object LocaleUtils {

    fun getInstance(): MyApplication {
        return MyApplication.instance
    }

    /**
     * A null code clears to the empty locale list without saving. A non-null code is saved before
     * it is applied.
     */
    fun applyLanguage(code: String?) {
        val locale = if (code != null) {
            MMKV.mmkvWithID("language").encode("language", code)
            LocaleListCompat.forLanguageTags(code)
        } else {
            LocaleListCompat.getEmptyLocaleList()
        }

        AppCompatDelegate.setApplicationLocales(locale)
    }

    // Saved language, else the system language if supported, else the first supported one
    fun getSavedLanguage(): String {
        val default = Locale.getDefault().toLanguageTag()
        // A saved value is returned as is, even if it is not in languageCodes.
        return MMKV.mmkvWithID("language").decodeString("language", null) ?: if (MyApplication.languageCodes.contains(default)) {
            default
        } else {
            // zh-CN is used only when languageCodes is empty.
            MyApplication.languageCodes.firstOrNull() ?: "zh-CN"
        }
    }
}
