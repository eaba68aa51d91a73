/*
 * Adds a timestamp and an MD5 signature to a request's JSON parameters and turns them into a URL
 * query string. sign changes the caller's JSONObject in place. Method 0 uses the simple "sign"
 * scheme, and any other value uses the sorted-key "signature" scheme from sdkSignature, whose
 * appended secrets depend on method. Both schemes read MtConfig.mtUserInfo, which must be set
 * before any call.
 */
package com.mirenix.zyousdk.common;

import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMaker {

    public static String getSignUrl(JSONObject jsonObject, String url, int method) {

        try {
            // Any JSONException, such as method 0 with no "key" entry, yields "" instead of a URL.
            return url + "?" + toGetParam(sign(jsonObject,method));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSign(JSONObject jsonObject,int method) {

        try {
            return toGetParam(sign(jsonObject,method));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static JSONObject sign(JSONObject jsonObject,int method) throws JSONException {

        // Unix time in whole seconds, so 12345678 ms gives "12345". The same string goes into the
        // parameters and into the hash.
        String time = System.currentTimeMillis() / 1000  + "";

        if (method == 0){
            MTUserInfo user = MtConfig.mtUserInfo;

            jsonObject.put("rid", user.getRid());
            jsonObject.put("timestamp", time);
            // The hash covers rid, time and the "key" value, and "key" is then removed so it is
            // not sent.
            jsonObject.put("sign", Utils.MD5(user.getRid() + time + jsonObject.get("key")));
            jsonObject.remove("key");

        }else {

            jsonObject.put("rid", MtConfig.mtUserInfo.getRid());
            jsonObject.put("merchant_name", "mt_sdk");
            jsonObject.put("timestamp", time);
            jsonObject.put("signature_method", "MD5");
            // The signature is computed before "signature" itself is put, so it is not part of its
            // own input.
            jsonObject.put("signature", sdkSignature(jsonObject,method));

        }



        return jsonObject;
    }

    private static String sdkSignature(JSONObject sourceData,int method) throws JSONException {

        MTUserInfo user = MtConfig.mtUserInfo;
        ArrayList<String> lstKey = new ArrayList<>();
        Iterator<String> keys = sourceData.keys();


        // The do-while calls next() before hasNext(), so it needs at least one key; sign always
        // adds four keys first.
        do {
            lstKey.add(keys.next());
        }while (keys.hasNext());
        Collections.sort(lstKey);

        StringBuffer signStr = new StringBuffer();

        for (String key :lstKey) {

            // Pairs are joined with no separator, so {b:"2", a:"1"} gives "a=1b=2" before the
            // secret is appended.
            signStr.append(key).append("=").append(sourceData.getString(key));
        }


        // Method 1 appends Ik, 2 appends Ik then Bk, and 3 appends Lk; any other value appends no
        // secret.
        switch (method) {

            case 1:
                signStr.append(user.getIk());
                break;
            case 2:
                signStr.append(user.getIk());
                signStr.append(user.getBk());
                break;
            case 3:
                signStr.append(user.getLk());
                break;
        }

        return Utils.MD5(signStr.toString());
    }

    /**
     * Joins as key=value& in the object's iteration order, not sorted, and trims the last "&".
     * Values are URL-encoded (UTF-8), so a space, "&", "=", "+" or non-ASCII letter stays in its field.
     */
    private static String toGetParam(JSONObject sourceData){
        StringBuffer getParam = new StringBuffer();
        Iterator<String> keys = sourceData.keys();
        do {

            String key = keys.next();

            try {
                getParam.append(key).append("=").append(URLEncoder.encode(sourceData.getString(key), "UTF-8")).append("&");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }while (keys.hasNext());
        String param = getParam.toString();

        return param.substring(0,param.length()-1);
    }

}
