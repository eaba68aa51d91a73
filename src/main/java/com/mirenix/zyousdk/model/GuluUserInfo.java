/*
 * Holds six profile strings in memory, all starting empty; sex, sign and nickname are read through
 * a Context so that an empty value can be replaced by a localized placeholder.
 */
package com.mirenix.zyousdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.mirenix.zyousdk.common.ResUtil;

/**
 * The player's Gulu profile shown by the user centre; values the player has not set read as "not set".
 */
public class GuluUserInfo {
    private String username = "";
    private String sex = "";
    private String sign = "";
    private String nickName = "";
    private String headImageUrl = "";
    private String role = "";

    /**
     * Maps null or "" to the localized unset text; for example, sex "" reads as that text while
     * "M" reads as "M".
     */
    private static String orUnset(Context context, String value) {
        return TextUtils.isEmpty(value) ? context.getString(ResUtil.getString("mtp_user_center_person_info_unset")) : value;
    }

    public String getUsername() { return username; }
    /**
     * Only the username setter turns null into ""; the other setters store what they get, so
     * getHeadImageUrl and getRole can return null.
     */
    public void setUsername(String username) { this.username = username == null ? "" : username; }
    public String getSex(Context context) { return orUnset(context, sex); }
    public void setSex(String sex) { this.sex = sex; }
    public String getSign(Context context) { return orUnset(context, sign); }
    public void setSign(String sign) { this.sign = sign; }
    public String getNickName(Context context) { return orUnset(context, nickName); }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadImageUrl() { return headImageUrl; }
    public void setHeadImageUrl(String headImageUrl) { this.headImageUrl = headImageUrl; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }

    /**
     * Resets all six fields to "", after which the context getters return the unset text.
     */
    public void Clear() {
        username = sex = sign = nickName = headImageUrl = role = "";
    }
}
