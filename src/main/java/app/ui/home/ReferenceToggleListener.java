/*
 * Expands or collapses one reference snippet shown in a WebView: it flips the snippet's entry in
 * the adapter's expanded-state map, rebuilds the page HTML for the new state, resizes the WebView,
 * reloads it only when the HTML differs from what was last loaded, and swaps the arrow icon.
 */
package app.ui.home;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.LinkedHashMap;

public final class ReferenceToggleListener implements View.OnClickListener {
    public final String html;
    /**
     * Typed as ReferenceItem but always a Snippet, since the constructor only accepts one; onClick
     * relies on that cast.
     */
    public final ReferenceItem entry;
    public final WebView webView;
    public final ReferenceDialogAdapter state;
    public final ImageView icon;

    public ReferenceToggleListener(ReferenceDialogAdapter state, Snippet entry, String html, WebView webView, ImageView icon) {
        this.state = state;
        this.entry = entry;
        this.html = html;
        this.webView = webView;
        this.icon = icon;
    }

    // Toggles the entry's expanded state; the page is reloaded only when its HTML changed
    @Override
    public final void onClick(View view) {
        ReferenceDialogAdapter adapter = state;
        LinkedHashMap<Integer, Boolean> expandedStates = adapter.expandedStates;
        int index = ((Snippet) this.entry).getIndex();
        Boolean existingState = expandedStates.get(index);
        // An index absent from the map counts as collapsed, so the first click expands: old false,
        // new true, and the page is built with a null second argument, while collapsing passes
        // 2.5em.
        boolean collapseMode = existingState == null ? false : existingState;
        boolean newState = !collapseMode;
        expandedStates.put(index, newState);

        String htmlContent = html;
        String htmlString = collapseMode ? ReferenceDialogAdapter.buildHtmlPage(adapter, htmlContent, "2.5em") : ReferenceDialogAdapter.buildHtmlPage(adapter, htmlContent, null);
        String stateText = collapseMode ? "折叠" : "展开";
        Log.d("ReferenceDialogAdapter", stateText + "，条目角标=" + index);

        WebView webViewRef = webView;
        ReferenceDialogAdapter.updateWebViewHeight(adapter, webViewRef, newState);

        // The hash of the last loaded HTML is stored on the WebView as a tag, so clicks that
        // produce the same page skip the reload.
        Object tag = webViewRef.getTag(2131296981);
        Integer hashInt = tag instanceof Integer ? (Integer) tag : null;
        int newHash = htmlString.hashCode();
        if (hashInt == null || hashInt.intValue() != newHash) {
            webViewRef.setTag(2131296981, Integer.valueOf(newHash));
            webViewRef.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
        } else {
            Log.d("ReferenceDialogAdapter", "展开状态未变化，跳过加载");
        }

        ImageView iconView = icon;
        if (collapseMode) {
            // The icon view may be null; then only the page and its height change.
            if (iconView != null) {
                iconView.setImageResource(2131231042);
            }
        } else if (iconView != null) {
            iconView.setImageResource(2131231041);
        }
    }
}
