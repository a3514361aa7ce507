package com.aliyun.captcha;

import android.webkit.ValueCallback;

// Hands the value of the dialog's evaluateJavascript call to CaptchaWebViewDialog.dispatchJavascriptResult.
final class JavascriptResultCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        CaptchaWebViewDialog.dispatchJavascriptResult(value);
    }
}
