package navigation

import ai.dorravex.app.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Shows one child fragment of the shell's container by tag, adding it the first time, and hides the others. */
object FragmentSwitcher {
    fun show(fm: FragmentManager, tag: String, cls: Class<out Fragment>) {
        val tx = fm.beginTransaction()
        fm.fragments.filter { it.tag != tag }.forEach { tx.hide(it) }
        val shown = fm.findFragmentByTag(tag)
        if (shown == null) tx.add(R.id.fragment_container, cls, null, tag) else tx.show(shown)
        tx.commitNow()
    }
}
