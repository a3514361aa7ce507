/*
 * Builds a TabLayout's tabs from an adapter's item count and then selects the tab for the
 * ViewPager2's current page. For each position it creates a tab, titles it from the
 * LoginFragment's strings, appends it to the list held in count and adds its view to tl.d with
 * layout parameters chosen from tl.B and tl.y. Afterwards, the ViewPager2's current item, capped
 * at the last tab, is passed to tl.g when it differs from the selected position.
 */
package tabs

import ai.dorravex.app.ui.login.LoginFragment
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.E_2
import androidx.viewpager2.widget.ViewPager2
import app.ui.DelegatingCallbacks
import com.google.android.material.tabs.TabLayout

class TabLayoutSetup(
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
    val fragment: DelegatingCallbacks) {
    var adapter: E_2? = null
    var attached = false

    fun populateTabs() {
        val tl = tabLayout
        val count = tl.b
        tl.f()
        val adapter = adapter
         // With no adapter set, no tabs are added.
         if (adapter == null) return
        val tabs = adapter!!.getItemCount()
        for (pos in 0 until tabs) {
            val tab = tl.e()
            // Throws ClassCastException if the fragment's target is not a LoginFragment.
            val targetObj = fragment!!.target as LoginFragment

            // Position 0 takes one string and every other position takes the second.
            val title = targetObj.getString(if(pos==0) 2131886716 else 2131886740)

            // TextUtils.isEmpty(null) is true, so the content description is set whenever the
            // title is non-empty.
            if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(title)) {
                tab.e.setContentDescription(title)
            }
            tab.a = title
            val t = tab.e
            if (t != null) {
                t.d()
            }
            // size is the list length before insertion, so each new tab goes at the end with that
            // index.
            val size = count.size
            if (tab.d != tl) {
                throw IllegalArgumentException("Tab belongs to a different TabLayout.")
            }
            tab.b = size
            count.add(size, tab)
            val tabCount = count.size
            // Renumber the following tabs and track where the indicator's tab moved to
            var newIndicator = -1
            // The tab was appended at the end, so this range is empty, newIndicator stays -1 and
            // tl.a_5 becomes -1 after every insertion.
            for (i in (size + 1)..<tabCount) {
                if ((count.get(i) as TabLayout.Tab).b == tl.a_5) {
                    newIndicator = i
                }
                (count.get(i) as TabLayout.Tab).b = i
            }
            tl.a_5 = newIndicator
            val tt = tab.e
            tt.setSelected(false)
            tt.setActivated(false)
            val lp = LinearLayout.LayoutParams(-2, -1)
            // When tl.B is 1 and tl.y is 0, each tab view gets width 0 and weight 1, so the tabs
            // share the row equally; otherwise it wraps its content (-2) with no weight.
            lp.width = if (tl.B == 1 && tl.y == 0) 0 else -2
            lp.weight = if (tl.B == 1 && tl.y == 0) 1f else 0f
            tl.d.addView(tt, tab.b, lp)

        }

        if (tabs > 0) {
            val last = tl.getTabCount() - 1
            // For example, current item 5 with three tabs selects tab 2.
            val curTab = kotlin.math.min(viewPager.getCurrentItem(), last)
              if (curTab != tl.getSelectedTabPosition()) {

                tl.g(if (curTab in 0..tl.getTabCount() - 1) count.get(curTab) as TabLayout.Tab else null, true)

            }
        }
    }
}
