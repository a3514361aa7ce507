package app.auth

import ai.dorravex.app.MyApplication
import android.os.Build
import app.ui2.DividerItem
import app.ui2.LocaleDelegate
import app.ui2.LocaleListHelper
import com.tencent.mmkv.MMKV
import localecompat.AppLocale
import java.util.Locale

object LocaleUtils {

    fun getInstance(): MyApplication {
        return MyApplication.instance
    }

    /**
     * A null code clears to EMPTY without saving. A non-null code is saved before parsing, even if
     * it does not parse and falls back to EMPTY.
     */
    fun applyLanguage(code: String?) {
        val locale = if (code != null) {
            MMKV.mmkvWithID("language").encode("language", code)
            AppLocale.forTags(code) ?: AppLocale.EMPTY
        } else {
            AppLocale.EMPTY
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val manager = LocaleDelegate.getLocaleManager()
            // With no locale manager available, nothing is applied on Android 13 and above.
            manager?.let {
                val wrapped = locale.wrapped
                val tags = wrapped.localeList.toLanguageTags()
                DividerItem.setLocales(it, LocaleListHelper.createLocaleList(tags))
            }
        } else {
            // Below Android 13, the locale is replaced and applied under the lock, and only when
            // it differs.
            if (locale != LocaleDelegate.currentLocale) {
                synchronized(LocaleDelegate.lock) {
                    LocaleDelegate.currentLocale = locale
                    LocaleDelegate.applyCurrent()
                }
            }
        }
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
