/*
 * Bridges the captcha page in the WebView and its CaptchaWebViewDialog. After the page loads, it
 * calls getCaptchaConfig for the dialog's params and options as JSON and hands that back through
 * setCaptchaConfig. That call re-enters the page via setCaptchaConfigAndInit. The page then
 * reports progress and results through postMessage, whose action field picks a dialog method or a
 * listener callback. Both entry points move onto the WebView's UI thread through
 * MessagePostRunnable before they touch the dialog or the WebView.
 */
package com.aliyun.captcha;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.Map;

import org.json.JSONObject;

import app.fenmenix.CommonUtils;

// 供 H5 页面调用的 JavaScript 接口
class CaptchaJavascriptInterface {
    /**
     * Reads the dialog's package-private maps, listener and webView; webView is only set once the
     * dialog's onCreate has run.
     */
    final CaptchaWebViewDialog dialog;

    public CaptchaJavascriptInterface(CaptchaWebViewDialog webViewDialog) {
        this.dialog = webViewDialog;
    }

    /**
     * Static entry used by MessagePostRunnable mode 0 to reach the private message handler.
     */
    public static void dispatchPostedMessage(CaptchaJavascriptInterface bridge, String data) {
        bridge.handlePostedMessage(data);
    }

    /**
     * Static entry used by MessagePostRunnable for any mode other than 0, to reach the private
     * config sender.
     */
    public static void dispatchCaptchaConfig(CaptchaJavascriptInterface bridge, String data) {
        bridge.sendCaptchaConfig(data);
    }

    @JavascriptInterface
    public String getCaptchaConfig() {
        try {
            JSONObject json = new JSONObject();

            // Params go in first and options second, so an option with the same key replaces the
            // param value, because JSONObject.put overwrites.
            for (Map.Entry<String, String> entry : dialog.mParams.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }


            if (dialog.options != null) {
                for (Map.Entry<String, Object> entry : dialog.options.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @JavascriptInterface
    public void postMessage(String data) {
        // JavaScript bridge calls arrive off the UI thread, so the work is posted to the WebView;
        // mode 0 routes to handlePostedMessage.
        dialog.webView.post(
                new MessagePostRunnable(this, data, 0));
    }

    @JavascriptInterface
    public void setCaptchaConfig(String data) {
        // Mode 1 routes to sendCaptchaConfig on the UI thread.
        dialog.webView.post(
                new MessagePostRunnable(this, data, 1));
    }

    private void handlePostedMessage(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A message without an action string throws and is only logged by the catch below;
            // unknown actions fall through and are ignored.
            String action = json.getString("action");

            if ("setHeight".equals(action)) {
                int height = json.getInt("height");
                dialog.setWebViewHeight(height);
            } else if ("initComplete".equals(action)) {
                dialog.handleInitComplete();
            } else if ("sendAliyunCaptchaVerifyData".equals(action)) {
                if (dialog.captchaCompletionListener != null) {
                    String verifyData = json.getString("data");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("success", true);
                    jsonObject.put("message", verifyData);
                    // Success reports code 1000 and passes the page's data string as the payload.
                    dialog.captchaCompletionListener.onCaptchaCompleted(Captcha.generateResult("1000", "Z1000", "success", verifyData.toString()));
                }
            } else if ("closeAliyunCaptca".equals(action)) {
                dialog.close();
            } else if ("hideLoading".equals(action)) {
                Log.d("CaptchaWebViewDialog", "hideLoading");
            } else if ("sendAliyunCaptchaErrorInfo".equals(action)) {
                if (dialog.captchaCompletionListener != null) {
                    String errorInfo = json.getString("data");
                    JSONObject simpleJson = new JSONObject();
                    simpleJson.put("success", false);
                    simpleJson.put("message", errorInfo);
                    // Here the message argument is a JSON string such as
                    // {"success":false,"message":...} rather than the raw data, and the payload is
                    // null.
                    dialog.captchaCompletionListener.onCaptchaError(Captcha.generateResult("1002", "Z1002", simpleJson.toString(), null));
                }
            } else if ("success".equals(action)) {
                String result = json.getString("data");

                if (dialog.captchaCompletionListener != null) {
                    dialog.captchaCompletionListener.onCaptchaCompleted(Captcha.generateResult("1000", "Z1000", "success", result));
                }
            } else if ("fail".equals(action)) {
                String errorInfo = json.getString("data");
                if (dialog.captchaCompletionListener != null) {
                    // Failure reports code 1001 with the page's data as the message and no
                    // payload.
                    dialog.captchaCompletionListener.onCaptchaError(Captcha.generateResult("1001", "Z1001", errorInfo, null));
                }
            } else if ("initError".equals(action)) {
                // 初始化错误不做处理
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCaptchaConfig(String data) {
        // 转义后再放入 JS 单引号字符串中
        String escapedData = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        String escapeJavaScriptString = CommonUtils.concatThree("javascript:setCaptchaConfigAndInit('", escapedData, "')");
        dialog.webView.evaluateJavascript(escapeJavaScriptString, null);
    }

}
