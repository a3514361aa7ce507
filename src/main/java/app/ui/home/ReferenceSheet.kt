package app.ui.home

import androidx.fragment.app.FragmentManager

fun openReferenceBottomSheet(fragmentManager: FragmentManager, refItem: RefsItem, remoteNum: Int) {
    // Only one sheet with this tag is shown at a time. Later calls are dropped while one exists.
    if (fragmentManager.findFragmentByTag("ReferenceBottomSheetDialog") != null) return
    SearchResultsDialogFragment().apply {
        refsItem = refItem
        selectedIndex = remoteNum
        // view already created: drop the previous state and show the new item
        if (binding != null) {
            request = null
            items = null
            lastTitle = null
            lastSnippets = null
            translated = false
            loading = false
            setLoading(false)
            // refsItem is non-null here because it was assigned from refItem just above.
            showResult(refsItem!!)
        }
    }.show(fragmentManager, "ReferenceBottomSheetDialog")
}
