/*
 * Defers a boolean result to one of two receivers chosen by mode: mode 0 hands it to a
 * CaptchaWebViewDialog, and any other mode passes it to a Kotlin Function1.
 */
package com.aliyun.captcha;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackRunnable implements Runnable {

    /**
     * Mode 0 expects target to be a CaptchaWebViewDialog, and any other value expects a Function1
     * taking a Boolean; a mismatch throws ClassCastException when run.
     */
    public final int mode;
    public final Object target;
    public final boolean flag;

    public BooleanCallbackRunnable(boolean flag, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CaptchaWebViewDialog.dispatchVerifyResult((CaptchaWebViewDialog) target, flag);
                break;
            default:
                Function1 function1 = (Function1) target;
                function1.invoke(Boolean.valueOf(flag));
        }
    }
}
