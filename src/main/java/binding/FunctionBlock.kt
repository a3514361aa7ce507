package binding

import agreement.LayoutAgreementBinding
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import titlebar.TitleBarBinding

/** Binding of the lite-read screen (function_block): title bar, agreement bar, progress, list and its refresh layout. */
class FunctionBlock(
    val root: ConstraintLayout,
    val titleBar: TitleBarBinding,
    val agreement: LayoutAgreementBinding,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val refreshLayout: SmartRefreshLayout,
)
