/*
 * Click listener for one feeling option in a feedback row; it stores the chosen option index on
 * the row item and asks the adapter to redraw that row.
 */
package app.ui.home;

import android.view.View;

public final class ToggleSelectionListener implements View.OnClickListener {
    public final ServiceFeedbackItem holder;
    public final int selectedIndex;
    public final AIListAdapter adapter;
    public final int position;

    public ToggleSelectionListener(ServiceFeedbackItem holder, int selectedIndex, AIListAdapter adapter, int position) {
        this.holder = holder;
        this.selectedIndex = selectedIndex;
        this.adapter = adapter;
        this.position = position;
    }

    // Clicking the selected index again clears the selection
    @Override
    public final void onClick(View view) {
        int previousSelection = holder.selectedFeelIndex;
        // -1 means no selection; e.g. with 2 selected, clicking 2 gives -1 and clicking 3 gives 3.
        holder.selectedFeelIndex = previousSelection == this.selectedIndex ? -1 : this.selectedIndex;
        adapter.notifyItemChanged(position);
    }
}
