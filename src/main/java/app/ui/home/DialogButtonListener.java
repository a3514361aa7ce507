/*
 * Handles the two buttons of a share dialog: one simply closes it, the other may run the dialog's
 * stored footer action before closing.
 */
package app.ui.home;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final ChatShareDialog owner;
    public final int mode;

    public DialogButtonListener(ChatShareDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    // mode 0 only dismisses; otherwise the pending action runs first when a keyword is set
    @Override
    public final void onClick(View view) {
        ChatShareDialog target;
        switch (mode) {
            case 0: {
                target = owner;
                target.dismiss();
                break;
            }
            default: {
                String keyword;
                target = owner;
                keyword = target.searchKeyword;
                // An empty keyword counts as unset, the same as null, so the action is skipped.
                if (keyword == null || keyword.length() == 0) {
                    target.dismiss();
                } else {
                    // The action may be null, and the dialog closes anyway; when present it runs
                    // before dismiss, while the dialog is still showing.
                    FragmentActionFunction action = target.footerAdapter;
                    if (action != null) {
                        action.invoke();
                    }
                    target.dismiss();
                }
                break;
            }
        }
    }
}
