/*
 * Shows the captcha page as a full-size dialog anchored to the bottom of the screen and reports to
 * the caller through CaptchaCompletionListener. onCreate styles the window; settingWebView then
 * configures the WebView, registers the JavaScript bridge and loads either the customUri option or
 * the bundled asset page. When the page finishes loading, it pulls its config from the bridge, and
 * results then flow back as listener calls. verifyResult pushes a native verdict to the page and,
 * on success, closes the dialog 500 ms later. The cancelable option decides whether back, outside
 * touches and background taps cancel and report code 1005.
 */
package com.aliyun.captcha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

// 验证码 Dialog
public class CaptchaWebViewDialog extends Dialog {
    private static final String TAG = "CaptchaWebViewDialog";
    private Context activity;
    /**
     * Both maps are read by the bridge in getCaptchaConfig; options may be null, and its
     * cancelable and customUri keys also steer this class.
     */
    final Map<String, String> mParams;
    final Map<String, Object> options;
    /**
     * May be null; every call site checks it before reporting.
     */
    CaptchaCompletionListener captchaCompletionListener;

    // 回调
    public interface CaptchaCompletionListener {
        void onCaptchaCompleted(String result); // 验证码完成
        void onCaptchaError(String errorMsg);   // 验证码错误
    }

    public CaptchaWebViewDialog(Context activity, Map<String, String> params, Map<String, Object> options, CaptchaCompletionListener captchaCompletionListener) {
        super(activity, CaptchaResources.style.full_Screen_dialog);
        this.activity = activity;
        this.mParams = params;
        this.options = options;
        this.captchaCompletionListener = captchaCompletionListener;
    }

    /**
     * Static entry used by BooleanCallbackRunnable mode 0 once verifyResult's delay has passed.
     */
    public static void dispatchVerifyResult(CaptchaWebViewDialog dialog, boolean z) {
        dialog.closeIfVerified(z);
    }

    /**
     * Static entry that only logs a non-null JavaScript return value.
     */
    public static void dispatchJavascriptResult(String value) {
        logJavascriptError(value);
    }

    // 主动关闭 弹窗 Dialog
    final void close() {
        // Skips dismiss when the dialog is no longer showing, so a second close request from the
        // page or the delayed verify callback does nothing.
        if (isShowing()) {
            this.dismiss();
        }
    }

    // 页面请求设置高度时调用，目前不做处理
    final void setWebViewHeight(int unused) {
    }

    // 初始化完成
    final void handleInitComplete() {
        Log.d(TAG, "阿里云验证码初始化完成");
    }

    // 打印 JS 调用的返回值
    private static void logJavascriptError(String str) {
        if (str != null) {
            Log.d(TAG, "Error calling JavaScript: " + str);
        }
    }

    private void closeIfVerified(boolean z) {
        // Only a passing verdict closes the dialog; a failing one leaves it showing.
        if (z) {
            this.close();
        }
    }

    // 将验证成功的结果给到 H5 页面
    private void setVerifyResult(boolean result) {
        try {
            JSONObject json = new JSONObject();
            json.put("captchaResult", result);
            // The JSON holds a single boolean field, e.g. {"captchaResult":true}, which contains
            // no single quotes and so fits inside the quoted JS argument without escaping.
            String str = "getResultFromNative('" + json.toString() + "');";

            // webView is null until onCreate has run settingWebView, so this needs the dialog to
            // have been shown first.
            webView.evaluateJavascript(str, new JavascriptResultCallback());
        } catch (Exception e) {
            // JSON 转换错误处理
            Log.e(TAG, "Error converting result to JSON: " + e.getMessage());
        }
    }

    private void setWebViewSettings(final WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page and the AndroidInterface bridge to work at all.
        settings.setJavaScriptEnabled(true);        // 启用 JavaScript
        settings.setUseWideViewPort(true);          // 设置为宽视窗模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  // 设置布局算法
        settings.setLoadWithOverviewMode(true);      // 加载时保持内容适应视图

        // 启用本地存储（localStorage）
        settings.setDomStorageEnabled(true);

        // 允许内容与文件访问
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 不允许混合内容（HTTPS 页面中的 HTTP 资源）

        // 设置内容初始缩放为 100%
        webView.setInitialScale(100);

    }

    /**
     * Assigned in settingWebView during onCreate; the bridge, setVerifyResult and the config
     * injection all use it.
     */
    WebView webView;

    private void settingWebView() {
        // Needs setContentView to have run first, since this view lives in captcha_layout.
        webView = findViewById(CaptchaResources.id.web_view);
        setWebViewSettings(webView);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
        webView.setVerticalScrollBarEnabled(false);

        ViewGroup.LayoutParams finalLayoutParams = webView.getLayoutParams();
        webView.setLayoutParams(finalLayoutParams);



        // 添加 JavaScript Interface
        webView.addJavascriptInterface(new CaptchaJavascriptInterface(this), "AndroidInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 在页面加载完成后，执行JavaScript代码
                view.evaluateJavascript("javascript:AndroidInterface.setCaptchaConfig(AndroidInterface.getCaptchaConfig());", null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation, so plain http links are not followed,
                // while https, file and other schemes load inside the WebView.
                return "http".equalsIgnoreCase(request.getUrl().getScheme());
            }
        });

        // customUri is used only when it is a non-empty String; a missing, null, empty or
        // non-String value falls back to the bundled asset page.
        if (options != null && options.containsKey("customUri") && options.get("customUri") != null) {
            if (options.get("customUri") instanceof String && !TextUtils.isEmpty((String) options.get("customUri"))) {
                try {
                    webView.loadUrl((String) options.get("customUri"));
                } catch (Exception e) {
                    if (captchaCompletionListener != null) {
                        // A load failure is reported as code 1003.
                        captchaCompletionListener.onCaptchaError(Captcha.generateResult("1003", "z1003", "customUri is not String", null));
                    }
                }
            } else {
                String url = "file:///android_asset/captcha_index.html";
                webView.loadUrl(url);
            }
        } else {
            String url = "file:///android_asset/captcha_index.html";
            webView.loadUrl(url);
        }
    }



    /**
     * 子类可以通过重写该方法定制获自己的 Drawable
     *
     * @return Drawable
     */
    public Drawable getBackGroundDrawable() {
        // Null keeps the theme's window background; onCreate calls this twice, so an override
        // should return the same result each time.
        return null;
    }

    /**
     * 子类可以通过重写该方法获取自己的系统栏状态
     *
     * @return 系统栏状态
     */
    public int getSystemUiVisibility() {
        // The returned flags are applied to the decor view in onCreate, where 0 requests the
        // default visibility.
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels the dialog only when it is cancelable, and it
        // runs before the listener is told.
        super.onBackPressed();
        boolean canCancel = true;
        // A missing or non-Boolean cancelable option counts as true here, unlike the background
        // tap handler, which needs an explicit true.
        if (options != null && options.get("cancelable") instanceof Boolean) {
            canCancel = (boolean) options.get("cancelable");
        }
        if (canCancel) {
            if (captchaCompletionListener != null) {
                // User cancellation is reported as code 1005.
                captchaCompletionListener.onCaptchaError(Captcha.generateResult("1005", "Z1005", "user cancel", null));
            }
        }
        Log.d(TAG, "onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置对话框根布局
        setContentView(CaptchaResources.layout.captcha_layout);
        // 获取 Window 对象
        Window window = getWindow();

        // 设置系统 UI 可见性标志
        window.getDecorView().setSystemUiVisibility(getSystemUiVisibility());

        // 添加标志以绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);

        // 设置对话框背景
        if (getBackGroundDrawable() != null) {
            window.setBackgroundDrawable(getBackGroundDrawable());
        }

        // 设置对话框布局参数
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        // Short-edges cutout mode lets the window extend into display cutouts, in line with the
        // transparent status and navigation bars set above.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        // Runs after the window setup and content view are in place, because it looks up web_view.
        settingWebView();


        if (options != null) {
            // A Boolean cancelable value drives both back-key and outside-touch cancellation;
            // otherwise the Dialog defaults stay.
            if (options.containsKey("cancelable")) {
                if (options.get("cancelable") instanceof Boolean) {
                    boolean canCancel = (boolean) options.get("cancelable");
                    this.setCancelable(canCancel);
                    this.setCanceledOnTouchOutside(canCancel);
                }
            }
        }

        View constraintLayout = findViewById(CaptchaResources.id.constraintLayout);
        // Taps on the root layout cancel only when cancelable is explicitly true: the listener
        // gets code 1005 first, and cancel() then fires any cancel and dismiss listeners.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options != null) {
                    if (options.containsKey("cancelable")) {
                        if (options.get("cancelable") instanceof Boolean) {
                            boolean canCancel = (boolean) options.get("cancelable");
                            if (canCancel) {
                                if (captchaCompletionListener != null) {
                                    captchaCompletionListener.onCaptchaError(Captcha.generateResult("1005", "Z1005", "user cancel", null));
                                }
                                cancel();
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged: " + hasFocus);
    }

    // 将验证结果回传给页面，验证通过时延迟关闭弹窗
    public void verifyResult(boolean result) {
        // The close is scheduled on the main looper 500 ms ahead, while the verdict goes to the
        // page at once, so the page sees the result before a passing verdict closes the dialog;
        // for example, verifyResult(false) only sends {"captchaResult":false} and leaves the
        // dialog open.
        new Handler(Looper.getMainLooper()).postDelayed(
                new BooleanCallbackRunnable(result, 0, this),
                500L);
        this.setVerifyResult(result);
    }
}
