package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** Binding of the reference sheet (reference_sheet, layout 2131493074), as SearchResultsDialogFragment names it. */
class ReferenceSheetBinding(
    val root: ConstraintLayout, val moreText: TextView, val backButton: ImageView, val expandIcon: ImageView,
    val actionContainer: FrameLayout, val progressBar: ProgressBar, val recyclerView: RecyclerView,
)
