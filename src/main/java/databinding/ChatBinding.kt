/*
 * Holds the chat layout's views, each looked up by id once when the binding is built from the
 * inflated DrawerLayout root; inflate builds it straight from the layout resource.
 */
package databinding

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

/** Binding of the main shell's layout (chat): the drawer with the history list, the content and the bottom tabs. */
class ChatBinding(val root: DrawerLayout) {
    /**
     * The root itself, so no lookup is needed.
     */
    val drawerLayout: DrawerLayout = root
    /**
     * Each lookup runs in the constructor; a layout missing any of these ids throws a
     * NullPointerException there, since every property is non-null.
     */
    val content: View = root.findViewById(R.id.content)
    val contentLayout: View = root.findViewById(R.id.content_layout)
    val menuLayout: View = root.findViewById(R.id.menu_layout)
    val actionButton: View = root.findViewById(R.id.action_button)
    val loadingView: View = root.findViewById(R.id.loading_view)
    val hintLayout: View = root.findViewById(R.id.hint_layout)
    val overlay: View = root.findViewById(R.id.overlay)
    val bottomNav: BottomNavigationView = root.findViewById(R.id.bottom_nav)
    val navigationView: NavigationView = root.findViewById(R.id.navigation_view)
    val iconView: View = root.findViewById(R.id.icon_view)
    val optionLayout: View = root.findViewById(R.id.option_layout)
    val contentView: View = root.findViewById(R.id.content_view)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val emptyView: View = root.findViewById(R.id.empty_view)
    val deepResearchView: View = root.findViewById(R.id.deep_research_view)
    val settingsView: View = root.findViewById(R.id.settings_view)
    val closeView: View = root.findViewById(R.id.close_view)

    companion object {
        // With attach true and a non-null parent, inflate returns the parent rather than the
        // layout's root, so the cast and every lookup then act on the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ChatBinding =
            ChatBinding(inflater.inflate(R.layout.chat, parent, attach) as DrawerLayout)
    }
}
