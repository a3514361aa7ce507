package settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of the languages list; LanguagesAdapter sets its views. */
class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var codeText: TextView? = null
    var nameText: TextView? = null
    var checkIcon: ImageView? = null
}
