package locale

import ai.dorravex.app.R
import android.content.res.Resources
import app.auth.LocaleUtils

/** The current language code (LocaleUtils' saved one) when it is one of R.array.languages_code_array, else the first. */
fun currentLanguageCode(res: Resources): String =
    res.getStringArray(R.array.languages_code_array).let { codes -> LocaleUtils.getSavedLanguage().takeIf { it in codes } ?: codes.first() }

object ElementKind {
    /** The current language's name: the part after ':' of its R.array.languages_text_array entry ("code:name"). */
    fun getLanguageName(res: Resources): String =
        res.getStringArray(R.array.languages_text_array)[res.getStringArray(R.array.languages_code_array).indexOf(currentLanguageCode(res))].substringAfter(':')
}
