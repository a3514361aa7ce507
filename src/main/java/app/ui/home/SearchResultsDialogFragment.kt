/*
 * Shows the details of one reference in a bottom sheet. onCreateView binds the layout into a
 * ReferenceSheetBinding, and onViewCreated wires the adapter and three click targets, then renders
 * refsItem if one was set. showResult turns the item's display template into list rows; for "med"
 * sources with a docId, it also starts MedDetailFetchLambda on the lifecycle scope.
 * applyTranslation swaps translated title and snippet text into the existing rows, and setLoading
 * switches between the spinner and the action icon. binding is non-null only between onCreateView
 * and onDestroyView, so every binding!! use must stay inside that window.
 */
package app.ui.home

import ai.dorravex.app.MyApplication
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ReferenceSheetBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.AdapterListener
import tasks.ViewPostTask
import ui.ScrollRunnable

class SearchResultsDialogFragment : BottomSheetDialogFragment() {

    var binding: ReferenceSheetBinding? = null
    internal lateinit var adapter: ReferenceDialogAdapter
    var refsItem: RefsItem? = null
    /**
     * Handed to adapter.setItems together with the rows each time showResult renders.
     */
    var selectedIndex = 0
    /**
     * Whatever runnable is stored here is removed from the RecyclerView's callbacks when the view
     * is destroyed.
     */
    var scrollRunnable: ScrollRunnable? = null

    var request: MedDetailData? = null
    var items: List<ReferenceItem>? = null
    private var launchJob: Job? = null
    /**
     * Cancelled together with launchJob in onDestroyView.
     */
    internal var secondaryJob: Job? = null
    var lastTitle: String? = null
    var lastSnippets: List<String>? = null
    /**
     * Read by setLoading to choose the action icon; reset to false whenever new rows are rendered.
     */
    var translated = false
    /**
     * Renames the property setter on the JVM, because the default name setLoading(boolean) would
     * clash with the setLoading function below.
     */
    @set:JvmName("setLoadingFlag")
    var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(2131493074, container, false)
        // id always holds the view being looked up. When a lookup returns null, the exception
        // below names that view's resource, and the first missing view wins.
        var id = 2131296392
        val moreText = ViewBindings.findChildViewById<TextView>(root, 2131296392)
        if (moreText != null) {
            id = 2131296601
            val backButton = ViewBindings.findChildViewById<ImageView>(root, 2131296601)
            if (backButton != null) {
                id = 2131296643
                val expandIcon = ViewBindings.findChildViewById<ImageView>(root, 2131296643)
                if (expandIcon != null) {
                    id = 2131296711
                    val actionContainer = ViewBindings.findChildViewById<FrameLayout>(root, 2131296711)
                    if (actionContainer != null) {
                        id = 2131296855
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(root, 2131296855)
                        if (progressBar != null) {
                            id = 2131296894
                            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, 2131296894)
                            if (recyclerView != null) {
                                id = 2131297118
                                if (ViewBindings.findChildViewById<TextView>(root, 2131297118) != null) {
                                    binding = ReferenceSheetBinding(
                                        root as ConstraintLayout, moreText, backButton, expandIcon,
                                        actionContainer, progressBar, recyclerView
                                    )
                                    // A new dismiss listener is attached on every view creation.
                                    dialog?.setOnDismissListener(com.aliyun.captcha.DismissDispatcher(2, this))
                                    return binding!!.root
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both jobs are cancelled and the scroll callback removed before binding is cleared. Work
        // that outlives the view would otherwise hit the null binding, and removeCallbacks still
        // needs the RecyclerView.
        launchJob?.cancel()
        launchJob = null
        secondaryJob?.cancel()
        secondaryJob = null
        scrollRunnable?.let { binding?.recyclerView?.removeCallbacks(it) }
        scrollRunnable = null
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // If the dialog has no view with this id, the sheet keeps its default height.
        val sheet = dialog.findViewById<View>(2131296480) ?: return
        val screenHeight = resources.displayMetrics.heightPixels
        // The sheet gets two thirds of the screen height, using integer division; a 2400 px screen
        // gives a 1600 px sheet.
        sheet.layoutParams?.let { it.height = (screenHeight * 2) / 3 }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before showResult runs further down, since showResult calls
        // adapter.setItems on this lateinit field.
        adapter = ReferenceDialogAdapter()
        
        val recyclerView = binding!!.recyclerView
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        binding!!.recyclerView.setAdapter(adapter)
        adapter.listener = AdapterListener(10, this)
        // Each of the three click targets gets its own ChatActionListener case number (0, 1 and
        // 2).
        binding!!.backButton.setOnClickListener(ChatActionListener(this, 0))
        binding!!.actionContainer.setOnClickListener(ChatActionListener(this, 1))
        binding!!.moreText.setOnClickListener(ChatActionListener(this, 2))
        // State from a previous view is reset, so a recreated view starts untranslated and not
        // loading. setLoading(false) also puts back the untranslated icon.
        request = null
        items = null
        lastTitle = null
        lastSnippets = null
        translated = false
        loading = false
        setLoading(false)
        refsItem?.let { showResult(it) }
        // view.post delays ViewPostTask until the view is attached and laid out.
        view.post(ViewPostTask(6, view, this))
    }

    fun showResult(item: RefsItem) {
        val display = item.appExt
        val sourceId = item.docId
        val source = item.type
        val link = item.link
        val children = item.mergedItems
        // Only the "threeLine" and "twoLine" templates produce rows. With any other template the
        // adapter keeps its old rows, but the med fetch below can still start.
        if (display.template == "threeLine" || display.template == "twoLine") {
            val list = ArrayList<ReferenceItem>()
            if (display.template == "threeLine") {
                // Missing display fields become empty strings, so the row constructors never
                // receive null.
                list.add(MainInfoType1(display.mainTitle.orEmpty(), display.middle.orEmpty(), display.bottomLeft.orEmpty(), display.bottomRight.orEmpty(), display.grade.orEmpty()))
            } else if (display.template == "twoLine") {
                list.add(MainInfoType2(display.mainTitle.orEmpty(), display.middle.orEmpty()))
            }
            // The label row and the snippet rows appear only when the item has merged children;
            // without them the list holds just the main info row.
            if (children.isNotEmpty()) {
                list.add(SnippetTypeName(display.contentLabel.orEmpty()))
                for ((index, child) in children.withIndex()) {
                    // index is the position among children; the child's citation index is its number.
                    list.add(Snippet(child.snippet, index, child.index))
                }
            }
            // New rows are untranslated, so any earlier translation state is dropped here.
            this.items = list.toList()
            this.lastTitle = null
            this.lastSnippets = null
            this.translated = false
            adapter.setItems(selectedIndex, list)
            // The action is shown only when there is text to act on and the app language starts
            // with "zh"; for example "zh-CN" shows it and "en" hides it. 0 and 8 are View.VISIBLE
            // and View.GONE.
            val hasContent = children.isNotEmpty() || item.snippet.length > 0
            val isChinese = MyApplication.language().lowercase().startsWith("zh")
            binding!!.actionContainer.setVisibility(if (hasContent && isChinese) 0 else 8)
            // A threeLine item whose link is empty but not null hides the more text and removes
            // the bottom padding. A non-empty link from a source other than med shows it with
            // padding. A null link, or a med source, leaves moreText as it was.
            if (display.template == "threeLine" && link != null && link.length == 0) {
                binding!!.moreText.setVisibility(View.GONE)
                binding!!.recyclerView.setPadding(binding!!.recyclerView.getPaddingLeft(), binding!!.recyclerView.getPaddingTop(), binding!!.recyclerView.paddingRight, 0)
            } else if (link != null && link.length > 0 && source != "med") {
                applyBottomPadding()
            }
        }
        // Any earlier fetch is cancelled first, so only one detail request runs at a time. The job
        // is tied to the fragment's lifecycle, not the view's, and onDestroyView cancels it.
        if (source == "med" && sourceId != null && sourceId.length > 0) {
            launchJob?.cancel()
            val app = MyApplication.instance
            val netClient = app.networkClient
            launchJob = lifecycleScope.launch { MedDetailFetchLambda(netClient, sourceId, this@SearchResultsDialogFragment)(this) }
        }
    }

    fun applyTranslation(
        translatedTitle: String,
        translatedSnippets: List<String>
    ) {
        // Rows are replaced in place in the adapter's own list, so adapter.items must be a mutable
        // list.
        val oldItems = adapter.items
        val mut1 = mutableListOf<ReferenceItem>()
        // snippetIndex counts only Snippet rows, so the i-th translation pairs with the i-th
        // snippet. With 3 snippets and 2 translations, the third keeps its original text.
        var snippetIndex = 0
        val iterator = oldItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            when (item) {
                is MainInfoType1 -> {
                    mut1.add(MainInfoType1(
                        title = translatedTitle,
                        desc1 = item.desc1,
                        desc2 = item.desc2,
                        year = item.year,
                        grade = item.grade
                    ))
                }
                is MainInfoType2 -> {
                    mut1.add(MainInfoType2(
                        title = translatedTitle,
                        year = item.year
                    ))
                }
                is Snippet -> {
                    val translatedSnippet = if (snippetIndex in translatedSnippets.indices) {
                        translatedSnippets[snippetIndex]
                    } else {
                        item.snippet
                    }
                    mut1.add(Snippet(
                        snippet = translatedSnippet,
                        index = item.index,
                        originCitationNum = item.originCitationNum
                    ))
                    snippetIndex++
                }
                else -> {
                    // Other rows, such as the snippet label, are carried over unchanged.
                    mut1.add(item)
                }
            }
        }
        val newItems = mut1.toList()
        oldItems.clear()
        oldItems.addAll(newItems)
        // Every row may have changed, so the whole list is refreshed.
        adapter.notifyDataSetChanged()
        // translated must be set before setLoading(false), because setLoading reads it to pick the
        // icon.
        translated = true
        setLoading(false)
    }

    fun applyBottomPadding() {
        binding!!.moreText.setVisibility(View.VISIBLE)
        val paddingPx = resources.getDimensionPixelSize(2131165510)
        binding!!.recyclerView.setPadding(binding!!.recyclerView.getPaddingLeft(), binding!!.recyclerView.getPaddingTop(), binding!!.recyclerView.paddingRight, paddingPx)
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        // The action stays disabled until setLoading(false) is called.
        binding!!.actionContainer.setEnabled(!isLoading)
        if (isLoading) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout doesn't shift while
            // the spinner shows.
            binding!!.expandIcon.setVisibility(View.INVISIBLE)
            binding!!.progressBar.setVisibility(View.VISIBLE)
        } else {
            binding!!.expandIcon.setVisibility(View.VISIBLE)
            binding!!.progressBar.setVisibility(View.GONE)
            if (binding == null) return
            // The icon is one of two drawables, chosen by whether the rows are currently
            // translated.
            val iconRef = if (translated) 2131231059 else 2131231060
            binding!!.expandIcon.setImageResource(iconRef)
        }
    }

    companion object
}
