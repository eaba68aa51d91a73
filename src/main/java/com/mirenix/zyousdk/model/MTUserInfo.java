/*
 * Wraps one SharedPreferences file. Each getter reads a string key and each setter writes with
 * apply, storing null as "". The constructor makes sure a random rid exists and loads the bound
 * third-party accounts from a stored JSON string into an in-memory list. That list is written back
 * only when manualSetThirdBindInfo is called.
 */
package com.mirenix.zyousdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The signed-in player. Every value is kept in the preferences file "ZYouSDK_user", so that the next
 * start of the game can log in again by itself. Getters never return null.
 */
public class MTUserInfo {
    private final SharedPreferences sp;
    /**
     * The live list returned by getThirdBindInfo; callers change it and then call
     * manualSetThirdBindInfo to store it.
     */
    private List<ThirdPlatformInfo> thirdBindInfo = new ArrayList<>(3);

    public MTUserInfo(Context context) {
        sp = context.getSharedPreferences("ZYouSDK_user", Context.MODE_PRIVATE);
        // The rid is created once, as a random UUID with its dashes removed (32 hex characters),
        // and kept until the preferences are cleared.
        if (getRid().isEmpty())
            put("rid", UUID.randomUUID().toString().replace("-", ""));
        try {
            // A missing entry is read as an empty array; fields absent from an item become ""
            // through optString.
            JSONArray infos = new JSONArray(get("thirdbindinfo").isEmpty() ? "[]" : get("thirdbindinfo"));
            for (int i = 0; i < infos.length(); i++) {
                JSONObject item = infos.getJSONObject(i);
                ThirdPlatformInfo info = new ThirdPlatformInfo();
                info.setUId(item.optString("uid"));
                info.setNickname(item.optString("accountName"));
                info.setType(item.optString("platform"));
                thirdBindInfo.add(info);
            }
        } catch (JSONException e) {
            // Malformed JSON empties the list, dropping any items already parsed, instead of
            // failing construction.
            thirdBindInfo.clear();
        }
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value == null ? "" : value).apply();
    }

    public String getRid() { return get("rid"); }
    public String getIk() { return get("ik"); }
    public void setIk(String ik) { put("ik", ik); }
    public String getBk() { return get("bk"); }
    public void setBk(String bk) { put("bk", bk); }
    public String getLk() { return get("lk"); }
    public void setLk(String lk) { put("lk", lk); }
    public String getLt() { return get("lt"); }
    public void setLt(String lt) { put("lt", lt); }
    public String getUid() { return get("uid"); }
    public void setUid(String uid) { put("uid", uid); }
    public String getAcc() { return get("acc"); }
    public void setAcc(String acc) { put("acc", acc); }
    public String getPwd() { return get("pwd"); }
    public void setPwd(String pwd) { put("pwd", pwd); }
    public String getNickname() { return get("nickname"); }
    public void setNickname(String nickname) { put("nickname", nickname); }
    public String getLoginToken() { return get("loginToken"); }
    public void setLoginToken(String loginToken) { put("loginToken", loginToken); }
    public String getPhone() { return get("phone"); }
    public void setPhone(String phone) { put("phone", phone); }
    public String getMail() { return get("mail"); }
    public void setMail(String mail) { put("mail", mail); }
    public String getRealName() { return get("realName"); }
    public void setRealName(String realName) { put("realName", realName); }
    public void setIdCard(String idCard) { put("idCard", idCard); }
    public String getYkloginpwd() { return get("ykloginpwd"); }
    public void setYkloginpwd(String ykloginpwd) { put("ykloginpwd", ykloginpwd); }
    public String getGaid() { return get("gaid"); }
    public void setGaid(String gaid) { put("gaid", gaid); }
    public String getFromSite() { return get("fromSite"); }
    public void setFromSite(String fromSite) { put("fromSite", fromSite); }
    /**
     * Defaults to false when never set.
     */
    public boolean isYknew() { return sp.getBoolean("yknew", false); }
    public void setYknew(boolean yknew) { sp.edit().putBoolean("yknew", yknew).apply(); }

    /** Signed in through Google or Facebook. */
    public boolean isThirdPartyUser() {
        // True only for lt values "8", "9" and "10"; an unset lt reads as "" and gives false.
        return getLt().equals("10") || getLt().equals("8") || getLt().equals("9");
    }

    public List<ThirdPlatformInfo> getThirdBindInfo() { return thirdBindInfo; }
    /**
     * Replaces the list in memory only; nothing is stored until manualSetThirdBindInfo runs.
     */
    public void setThirdBindInfo(List<ThirdPlatformInfo> thirdBindInfo) { this.thirdBindInfo = thirdBindInfo; }

    /** Stores the bound accounts, and remembers them as "google,name|facebook,name" for the login screen. */
    public void manualSetThirdBindInfo() {
        JSONArray infos = new JSONArray();
        StringBuilder last = new StringBuilder();
        try {
            for (ThirdPlatformInfo info : thirdBindInfo) {
                infos.put(new JSONObject().put("uid", info.getUId()).put("accountName", info.getNickname()).put("platform", info.getType()));
                // For example, entries (google, "Ann") and (facebook, "Bo") build
                // "google,Ann|facebook,Bo|", with a trailing bar.
                last.append(info.getType()).append(",").append(info.getNickname()).append("|");
            }
        } catch (JSONException e) {
            // If building the JSON fails, nothing is stored and both keys keep their old values.
            return;
        }
        put("thirdbindinfo", infos.toString());
        // An empty list stores "[]" as thirdbindinfo but leaves the previous lastBindInfo in
        // place.
        if (last.length() > 0)
            put("lastBindInfo", last.toString());
    }

    public String getLastBindInfo() { return get("lastBindInfo"); }
}
