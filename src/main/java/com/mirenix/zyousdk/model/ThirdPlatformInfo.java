/*
 * Holds three strings, all "" at first; equals and hashCode ignore the nickname.
 */
package com.mirenix.zyousdk.model;

/**
 * A Google or Facebook account bound to the player; two are equal when uid and platform agree.
 */
public class ThirdPlatformInfo {
    private String uId = "";
    private String nickname = "";
    private String type = "";

    public String getUId() { return uId; }
    public void setUId(String uId) { this.uId = uId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThirdPlatformInfo))
            return false;
        ThirdPlatformInfo other = (ThirdPlatformInfo) o;
        // The nickname is ignored, so a renamed account still matches its earlier entry.
        return uId.equals(other.uId) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike; for example, uid
        // "7" with type "google" hashes the string "7|google".
        return (uId + "|" + type).hashCode();
    }
}
