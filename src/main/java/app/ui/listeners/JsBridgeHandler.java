/*
 * Answers JavaScript bridge calls by reading tokens from the MMKV store with id token, or a fixed
 * version string, and sending them back as JSON text with an object under the key param. Kind 0
 * sends the access token, kind 1 the version, and any other kind both the access and refresh
 * tokens. Any throwable is rethrown unchanged.
 */
package app.ui.listeners;

import kotlin.Unit;

import org.json.JSONObject;

import com.tencent.mmkv.MMKV;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public final class JsBridgeHandler implements com.github.lzyzsd.jsbridge.BridgeHandler {
    public final int kind;

    public JsBridgeHandler(int i) {
        this.kind = i;
    }

    @Override // app.webview.JsBridgeHandler
    public final void handler(String str, CallBackFunction jsCallback) {
        // Wrapping the body lets JSONException, a checked exception from put, leave a method that
        // does not declare it.
        try {
            String token;
            int i = this.kind;
            switch (i) {
                case 0: {
                    String accessToken = MMKV.mmkvWithID("token").decodeString("accessToken", null);
                    // A missing token is sent as an empty string, never omitted.
                    if (accessToken == null) {
                        accessToken = "";
                    }
                    JSONObject message = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("token", accessToken);
                    Unit unit = Unit.INSTANCE;
                    message.put("param", param);
                    jsCallback.onCallBack(message.toString());
                    break;
                }
                case 1: {
                    JSONObject message = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("version", "2.3.1");
                    Unit unit = Unit.INSTANCE;
                    message.put("param", param);
                    jsCallback.onCallBack(message.toString());
                    break;
                }
                default: {
                    String storedAccessToken = MMKV.mmkvWithID("token").decodeString("accessToken", null);
                    if (storedAccessToken != null) {
                        token = storedAccessToken;
                    } else {
                        token = "";
                    }
                    String storedRefreshToken = MMKV.mmkvWithID("token").decodeString("refreshToken", null);
                    // Each token defaults to empty independently, so with nothing stored the reply
                    // is {"param":{"token":"","refreshToken":""}}.
                    String refreshToken = storedRefreshToken != null ? storedRefreshToken : "";
                    JSONObject message = new JSONObject();
                    JSONObject param = new JSONObject();
                    param.put("token", token);
                    param.put("refreshToken", refreshToken);
                    Unit unit = Unit.INSTANCE;
                    message.put("param", param);
                    jsCallback.onCallBack(message.toString());
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original throwable is thrown as-is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...) as a
        // statement that ends the branch.
        throw (T) thrown;
    }
}
