/*
 * WebViewClient subclass overriding nothing, so every callback keeps the default behavior.
 */
package app.ui.home;

import android.webkit.WebViewClient;

public final class EmptyWebViewClient extends WebViewClient {
}
