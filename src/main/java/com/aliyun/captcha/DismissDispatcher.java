/*
 * Routes a dialog's dismissal to one of three handlers selected by mode: mode 0 notifies
 * Captcha.onDialogDismissed, mode 1 removes a FeedbackDialogFragment, and any other mode removes a
 * SearchResultsDialogFragment.
 */
package com.aliyun.captcha;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import android.content.DialogInterface;

import app.ui.home.FeedbackDialogFragment;
import app.ui.home.SearchResultsDialogFragment;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {

    public final int mode;
    /**
     * target must match the type the mode expects, otherwise the cast in onDismiss throws
     * ClassCastException.
     */
    public final Object target;

    public DismissDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        switch (mode) {
            case 0:
                Captcha.onDialogDismissed((Captcha) target, di);
                return;
            case 1: {
                Fragment dialogFragment2 = (FeedbackDialogFragment) target;
                FragmentManager manager2 = dialogFragment2.getParentFragmentManager();
                FragmentTransaction transaction2 = manager2.beginTransaction();
                transaction2.remove(dialogFragment2);
                // commitAllowingStateLoss lets the removal commit even after the parent manager
                // has saved its state, though the removal is lost if that saved state is later
                // restored.
                transaction2.commitAllowingStateLoss();
                return;
            }
            default: {
                Fragment dialogFragment = (SearchResultsDialogFragment) target;
                FragmentManager manager = dialogFragment.getParentFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(dialogFragment);
                transaction.commitAllowingStateLoss();
                return;
            }
        }
    }
}
