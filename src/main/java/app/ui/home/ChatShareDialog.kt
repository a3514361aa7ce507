/*
 * Shows a fixed-height bottom sheet with a searchable, pageable list backed by a HomeViewModel
 * scoped to this fragment. onViewCreated wires everything. It builds the adapter, pads the list so
 * it clears the bottom button, and hands the close, confirm, search and load-more events to small
 * helper classes that call back into this fragment. It then observes the ViewModel's outputState
 * and toastState and requests the first page. QueryTextWatcher reads searchJob, pageSize and
 * viewModelProvider, so those stay public.
 */
package app.ui.home

import ai.dorravex.app.R

import android.app.Dialog
import android.os.Bundle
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
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackWrapper
import app.ui.DelegatingCallbacks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChatShareDialog : BottomSheetDialogFragment() {
    /**
     * This is null until onViewCreated builds it, so callers use safe calls.
     */
    internal var adapter: PatientListAdapter? = null
    private var headerAdapter: HeaderAdapter? = null
    @JvmField var footerAdapter: FragmentActionFunction? = null
    /**
     * This is passed to the adapter as its selectedId when the adapter is created.
     */
    @JvmField var searchKeyword: String? = null
    /**
     * This holds the running search coroutine so QueryTextWatcher can cancel it before it starts a
     * new one.
     */
    var searchJob: Job? = null
    /**
     * Both the initial load and every search request use this page size.
     */
    val pageSize = 20
    /**
     * viewModels() scopes the ViewModel to this fragment and creates it on the first read of
     * value.
     */
    val viewModelProvider: Lazy<HomeViewModel> = viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A DialogFragment's style has to be set before its dialog is created, which is why this
        // happens in onCreate.
        setStyle(STYLE_NORMAL, R.style.ChatShareDialogTheme_Transparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_chat_share, container, false)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            // 542 dp is converted to pixels, so a density of 3.0 gives 1626 px. Using the same
            // value for the sheet height and the peek height makes the sheet open at exactly that
            // height.
            val height = (542 * resources.displayMetrics.density).toInt()
            sheet.layoutParams.height = height
            behavior.peekHeight = height
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvPatientList = view.findViewById<RecyclerView>(R.id.rv_patient_list)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close)
        val etSearch = view.findViewById<EditText>(R.id.et_search)
        val smartRefreshLayout = view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        val patientsList = view.findViewById<LinearLayout>(R.id.patients_list)
        val buttonCon = view.findViewById<TextView>(R.id.button_con)

        // The lambda closes the dialog whenever the adapter invokes it.
        adapter = PatientListAdapter {
            dismiss()
        }.apply { selectedId = searchKeyword }

        rvPatientList.layoutManager = LinearLayoutManager(context)
        rvPatientList.adapter = adapter

        // If the button already has a valid layout, the bottom padding is computed now; otherwise
        // RecyclerPaddingListener waits for a layout pass. The padding is the button height plus
        // its bottom margin plus recycler_padding, for example 48 + 16 + 8 = 72 px. The cast
        // assumes the button sits in a FrameLayout.
        if (buttonCon.isLaidOut && !buttonCon.isLayoutRequested) {
            val margin = (buttonCon.layoutParams as FrameLayout.LayoutParams).bottomMargin
            val padding = resources.getDimensionPixelSize(R.dimen.recycler_padding)
            val totalPadding = buttonCon.height + margin + padding
            rvPatientList.setPadding(rvPatientList.paddingLeft, rvPatientList.paddingTop, rvPatientList.paddingRight, totalPadding)
            // Turning off clipToPadding lets rows draw into the padded area, so the last row can
            // scroll clear of the button.
            rvPatientList.clipToPadding = false
        } else {
            buttonCon.addOnLayoutChangeListener(RecyclerPaddingListener(buttonCon, this, rvPatientList))
        }

        // One listener class serves both buttons, and its second argument tells them apart.
        btnClose.setOnClickListener(DialogButtonListener(this, 0))
        buttonCon.setOnClickListener(DialogButtonListener(this, 1))
        etSearch.addTextChangedListener(QueryTextWatcher(this))

        smartRefreshLayout.setOnLoadMoreListener(DelegatingCallbacks(8, this))

        // On each emission the list is cleared. The second child of patientsList then gets weight
        // 0 when the state is 0 and weight 1 otherwise. The childCount check keeps getChildAt in
        // range, and reassigning layoutParams makes the weight take effect.
        viewModelProvider.value.outputState.observe(viewLifecycleOwner, CallbackWrapper(4) { state ->
            adapter?.submitList(null)
            if (patientsList.childCount > 1) {
                val view = patientsList.getChildAt(1)
                val layoutParams = view.layoutParams as LinearLayout.LayoutParams
                layoutParams.weight = if (state == 0) 0f else 1f
                view.layoutParams = layoutParams
            }
        })
        // Whatever value arrives, both the refresh and the load-more indicators are stopped.
        viewModelProvider.value.toastState.observe(viewLifecycleOwner, CallbackWrapper(4) {
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        })

        // The initial load asks for page 1 with an empty query. It runs in viewModelScope, so it
        // is tied to the ViewModel's lifetime rather than the view's.
        viewModelProvider.value.run {
            phase = 1
            currentContent = ""
            viewModelScope.launch { sendChatRequest(1, pageSize, "", this@run, true) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // With ADJUST_NOTHING the keyboard neither resizes nor pans the window, so the sheet
            // keeps its fixed height while the search field has focus.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    companion object
}
