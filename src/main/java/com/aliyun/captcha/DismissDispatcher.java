package com.aliyun.captcha;

import H0.S_2;
import H0.a_2;
import H0.y_2;

import android.content.DialogInterface;

import app.ui.home.FeedbackDialogFragment;
import app.ui.home.SearchResultsDialogFragment;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {

    public final int mode;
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
                y_2 dialogFragment2 = (FeedbackDialogFragment) target;
                S_2 manager2 = dialogFragment2.o();
                a_2 transaction2 = new a_2(manager2);
                transaction2.h(dialogFragment2);
                transaction2.d(true);
                return;
            }
            default: {
                y_2 dialogFragment = (SearchResultsDialogFragment) target;
                S_2 manager = dialogFragment.o();
                a_2 transaction = new a_2(manager);
                transaction.h(dialogFragment);
                transaction.d(true);
                return;
            }
        }
    }
}
