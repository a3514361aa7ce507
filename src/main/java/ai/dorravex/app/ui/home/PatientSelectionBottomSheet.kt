/*
 * Shows a fixed-height bottom sheet listing patients, with a search box, load-more paging and a
 * button for answering without a patient. onViewCreated sets up the list, listeners and two
 * LiveData observers on a HomeViewModel scoped to this fragment, then requests page 1 with an
 * empty keyword. searchAfterDelay waits, resets the paging state and refetches page 1 with the
 * given text. onStart sizes the sheet once the dialog exists, and onCreateDialog keeps the
 * keyboard from moving it.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.R
import ai.dorravex.app.ui.dashboard.LiveDataObserverWrapper
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class PatientSelectionBottomSheet : BottomSheetDialogFragment() {

    private val viewModel: HomeViewModel by viewModels()
    private var adapter: PatientListAdapter? = null
    private var searchKeyword: String? = null
    private val pageSize = 20
    private var sheetStateHelper: SheetStateHelper? = null
    private var sheetEventHelper: SheetEventHelper? = null
    private var fetchJob: Job? = null

    companion object {
        /**
         * Height in dp used both as the peek height and as the sheet's fixed layout height.
         */
        private const val PEEK_HEIGHT_DP = 542
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_patient_selection, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The sheet container belongs to BottomSheetDialog's own layout; if the dialog is not a
        // BottomSheetDialog or the view is absent, sizing is skipped.
        val dialog = dialog as? BottomSheetDialog
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.let { bottomSheet ->
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Converts dp to pixels and truncates: at density 2.75, 542 × 2.75 = 1490.5
                // becomes 1490 px.
                val peekHeightPx = (PEEK_HEIGHT_DP * resources.displayMetrics.density).toInt()
                bottomSheet.layoutParams.height = peekHeightPx
                behavior.peekHeight = peekHeightPx
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed false, dragging down from expanded stops at the collapsed
                // state before hiding.
                behavior.skipCollapsed = false
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvPatients = view.findViewById<RecyclerView>(R.id.rv_patients)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val etSearch = view.findViewById<EditText>(R.id.et_search)
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val llEmpty = view.findViewById<LinearLayout>(R.id.ll_empty)
        val tvAnswerWithoutPatient = view.findViewById<TextView>(R.id.tv_answer_without_patient)

        // The adapter gets the current searchKeyword, which is null on first creation because
        // nothing in this class assigns it.
        adapter = PatientListAdapter(PatientItemClickListener(this, 0)).apply {
            keyword = searchKeyword
        }
        
        rvPatients.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvPatients.adapter = adapter

        // 延迟设置 RecyclerView padding，确保底部按钮已测量完成
        if (tvAnswerWithoutPatient.isLaidOut && !tvAnswerWithoutPatient.isLayoutRequested) {
            val params = tvAnswerWithoutPatient.layoutParams as FrameLayout.LayoutParams
            val extraSpacing = resources.getDimensionPixelSize(R.dimen.dp_16)
            // For example a 132 px button, a 44 px bottom margin and 44 px for dp_16 give 220 px
            // of bottom padding, so the last row can sit above the button.
            val targetPadding = tvAnswerWithoutPatient.height + params.bottomMargin + extraSpacing
            rvPatients.setPadding(
                rvPatients.paddingLeft,
                rvPatients.paddingTop,
                rvPatients.paddingRight,
                targetPadding
            )
            // Without this, rows would be clipped at the padding instead of scrolling into it.
            rvPatients.clipToPadding = false
        } else {
            tvAnswerWithoutPatient.addOnLayoutChangeListener(EmptyViewLayoutListener(tvAnswerWithoutPatient, this@PatientSelectionBottomSheet, rvPatients))
        }
        
        ivClose.setOnClickListener(PatientSheetClickListener(this, 0))
        tvAnswerWithoutPatient.setOnClickListener(PatientSheetClickListener(this, 1))

        etSearch.addTextChangedListener(SearchTextWatcher(this))

        refreshLayout.setOnLoadMoreListener(PatientRefreshListener(this))
        
        val onPatientsChanged = PatientListObserver(this, refreshLayout, llEmpty, 0)
        viewModel.patients.observe(viewLifecycleOwner, LiveDataObserverWrapper(3, onPatientsChanged))
        
        val onLoadingChanged = LoadingStateObserver(2, this, refreshLayout)
        viewModel.loading.observe(viewLifecycleOwner, LiveDataObserverWrapper(3, onLoadingChanged))

        // Resets the view model's page and keyword first so its stored state matches this
        // unfiltered page 1 request.
        viewModel.page = 1
        viewModel.keyword = ""
        viewModel.fetchPatientListInternal(1, pageSize, "", true)
    }

    // Debounces search input before reloading the first page of patients.
    internal suspend fun searchAfterDelay(s: Editable?) {
        // delay is cancellable, so if the calling coroutine is cancelled within these 500 ms no
        // request is made.
        delay(500)
        val text = s.toString()
        // Each new search restarts at page 1 and stores the text in the view model next to the
        // page.
        viewModel.page = 1
        viewModel.keyword = text
        viewModel.fetchPatientListInternal(1, pageSize, text, true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens, so the
        // sheet stays at the height onStart set.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        return dialog
    }
}
