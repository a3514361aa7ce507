/*
 * Runnable that resizes a WebView to a height given in CSS pixels, converted to physical pixels by
 * screen density.
 */
package app.ui.home;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewHeightSetter implements Runnable {
    public final WebView webView;
    public final float heightCss;

    public WebViewHeightSetter(WebView webView, float heightCss) {
        this.webView = webView;
        this.heightCss = heightCss;
    }

    @Override
    public final void run() {
        float density = webView.getContext().getResources().getDisplayMetrics().density;
        // The product is truncated toward zero: 101 CSS px at density 2.75 gives 277.75, so 277
        // px.
        int heightPx = (int) (heightCss * density);
        // The layout params are changed in place and set again, so the parent picks up the new
        // height on the requested layout.
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.height = heightPx;
        webView.setLayoutParams(lp);
        webView.requestLayout();
        Log.d("ReferenceDialogAdapter", "WebView 高度已设置为: CSS " + heightCss + "px = 物理 " + heightPx + "px");
    }
}
