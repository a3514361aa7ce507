/*
 * Lets page JavaScript report its content height in CSS pixels and hands the resizing of the
 * WebView to a posted task.
 */
package app.ui.home;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public final class JsHeightBridge {
    public final WebView webView;

    public JsHeightBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public final void setHeight(float heightInCssPx) {
        Log.d("ReferenceDialogAdapter", "AndroidInterface.setHeight 被调用, heightInCssPx=" + heightInCssPx);
        WebView wv = webView;
        // JavaScript interface calls arrive off the UI thread, so the resize is posted to the view
        // rather than done here.
        wv.post(new WebViewHeightSetter(wv, heightInCssPx));
    }
}
