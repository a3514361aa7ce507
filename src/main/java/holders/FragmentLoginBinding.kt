package holders

import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import titlebar.TitleBarBinding

/** Binding of fragment_login (layout 2131492939): the title bar, the tabs and the pager. */
class FragmentLoginBinding(val root: LinearLayout, val header: TitleBarBinding, val tabLayout: TabLayout, val viewPager: ViewPager2, val kind: Int)
