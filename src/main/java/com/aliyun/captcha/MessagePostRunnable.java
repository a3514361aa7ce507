/*
 * Carries one bridge call onto the UI thread: mode 0 passes the message to the bridge's
 * posted-message handler, and any other mode passes it to its config sender.
 */
package com.aliyun.captcha;

public final class MessagePostRunnable implements Runnable {

    public final int mode;
    public final CaptchaJavascriptInterface owner;
    public final String message;

    /**
     * The constructor takes owner, message and then mode, unlike the field order.
     */
    public MessagePostRunnable(CaptchaJavascriptInterface owner, String str, int i) {
        this.mode = i;
        this.owner = owner;
        this.message = str;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CaptchaJavascriptInterface.dispatchPostedMessage(owner, message);
                break;
            default:
                CaptchaJavascriptInterface.dispatchCaptchaConfig(owner, message);
        }
    }
}
