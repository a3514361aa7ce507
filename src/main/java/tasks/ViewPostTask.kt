package tasks

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Posted once the reference sheet's view exists (kind 6): the sheet opens expanded to the height onStart gave it. */
class ViewPostTask(private val kind: Int, private val view: View, private val target: Any) : Runnable {
    override fun run() {
        (view.parent as? View)?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
    }
}
