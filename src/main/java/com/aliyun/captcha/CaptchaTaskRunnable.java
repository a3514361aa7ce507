/*
 * Runs one of two Captcha actions as a Runnable on the stored Captcha: mode 0 calls
 * Captcha.runVerify, and any other mode calls Captcha.cancelVerify.
 */
package com.aliyun.captcha;

public final class CaptchaTaskRunnable implements Runnable{

    public final int mode;
    public final Captcha captcha;

    public CaptchaTaskRunnable(Captcha captcha , int mode) {
        this.mode = mode;
        this.captcha = captcha;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Captcha.runVerify(captcha);
                return;
            default:
                Captcha.cancelVerify(captcha);
                return;
        }
    }
}
