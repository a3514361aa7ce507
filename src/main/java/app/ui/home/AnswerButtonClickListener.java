/*
 * Routes a click on a chat answer button to one of four callbacks on the owning adapter, chosen by
 * eventType and given the bound list item.
 */
package app.ui.home;

import android.view.View;

public final class AnswerButtonClickListener implements View.OnClickListener {
    public final AIListAdapter owner;
    public final ListItem item;
    public final int eventType;

    public AnswerButtonClickListener(AIListAdapter owner, ListItem item, int eventType) {
        this.eventType = eventType;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ListItem clicked = this.item;
        // Any value other than 0, 1 or 2 falls to the share callback; the callbacks are read from
        // the adapter at click time, so reassigning them later takes effect.
        switch (this.eventType) {
            case 0: {
                owner.onItemClick.invoke(clicked);
                break;
            }
            case 1: {
                owner.onRefreshClick.invoke(clicked);
                break;
            }
            case 2: {
                owner.onUnlikeClick.invoke(clicked);
                break;
            }
            default: {
                owner.onShareClick.invoke(clicked);
                break;
            }
        }
    }
}
