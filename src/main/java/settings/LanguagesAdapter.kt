/*
 * Shows a list of languages in a RecyclerView, where each row gives a code, a name and a check
 * mark on the app's current language. Each row's three views are looked up once when the row is
 * created, then bound per position. Each row's click goes to a shared dispatcher along with the
 * adapter and the position.
 */
package settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.ClickDispatcher
import locale.currentLanguageCode

class LanguagesAdapter(private val languages: java.util.ArrayList<Language>, private val selectedPosition: Int) :
    RecyclerView.Adapter<LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(2131492979, parent, false)
        var holder =  LanguageViewHolder(view)
        // The view fields set here are read with !! in onBindViewHolder, so each lookup must
        // succeed.
        holder.codeText = view.findViewById(2131297094)
        holder.nameText = view.findViewById(2131297122)
        holder.checkIcon = view.findViewById(2131296636)
        return holder
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val language = languages[position]
        // Each name holds a code and a display name joined by a colon, so "en:English" gives code
        // "en" and name "English".
        val lang = language.name.split(":")
        holder.codeText!!.text = lang[0]
        holder.nameText!!.text = lang[1]

        // Check if current language matches the ViewHolder's code
        val currentCode = currentLanguageCode(holder.itemView.resources)
        if (currentCode == lang[0]) {
            holder.checkIcon!!.visibility = View.VISIBLE
        } else {
            holder.checkIcon!!.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(ClickDispatcher(this, holder, position, 3))
    }

    /** The conversation state the screen was opened with: 0 while a chat runs, when the language can't change. */
    val mode get() = selectedPosition

    fun languageAt(position: Int) = languages[position]

    override fun getItemCount(): Int {
        return languages.size
    }
}
