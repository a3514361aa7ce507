package bindings

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import titlebar.TitleBarBinding

/** Binding of the languages screen (fragment_languages, LanguagesFragment): the title bar and the list. */
class FragmentLanguagesBinding(val root: LinearLayout, val titleBar: TitleBarBinding, val recyclerView: RecyclerView)
