package databinding

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.github.lzyzsd.jsbridge.BridgeWebView

/** Binding of the case tab (layout fragment_case): the task-centre button, the progress bar and the patient-list page. */
class PatientListBinding(val root: View) {
    val loginLayout: View = root.findViewById(R.id.cl_red_packet)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val webview: BridgeWebView = root.findViewById(R.id.webview)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PatientListBinding(inflater.inflate(R.layout.fragment_case, parent, attach))
    }
}
