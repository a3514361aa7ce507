/*
 * When a popup tied to a drawer menu row closes, marks that row unselected again through the
 * adapter, using the position captured at construction.
 */
package app.ui.home;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final DrawerMenuAdapter owner;
    public final int position;

    public PopupDismissListener(DrawerMenuAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onDismiss() {
        owner.setItemSelected(position, Boolean.FALSE);
    }
}
