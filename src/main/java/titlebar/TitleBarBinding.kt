/*
 * Wraps the title-bar include, finding its title and back views inside the given view.
 */
package titlebar

import ai.dorravex.app.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of the title-bar include (layout_title_bar). */
class TitleBarBinding(val root: ConstraintLayout, val tvTitle: TextView, val ivBack: ImageView) {
    companion object {
        /**
         * The passed view must itself be a ConstraintLayout, or the cast throws.
         */
        fun bind(view: View): TitleBarBinding =
            TitleBarBinding(view as ConstraintLayout, view.findViewById(R.id.tv_title), view.findViewById(R.id.iv_back))
    }
}
