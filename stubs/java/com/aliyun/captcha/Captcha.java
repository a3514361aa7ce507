// Stand-in for the Aliyun captcha SDK's entry class (com.aliyun.captcha.Captcha, not served by any registry): only the
// members that the tree's captcha dialog classes call. generateResult packs the result fields as JSON; nothing in the
// app starts a verification, so runVerify, cancelVerify and onDialogDismissed do nothing.
package com.aliyun.captcha;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class Captcha {
    public static String generateResult(String code, String subCode, String msg, String data) {
        try {
            return new JSONObject().put("code", code).put("subCode", subCode).put("msg", msg).put("data", data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static void runVerify(Captcha captcha) {
    }

    public static void cancelVerify(Captcha captcha) {
    }

    public static void onDialogDismissed(Captcha captcha, DialogInterface dialog) {
    }
}
