/*
 * Plain string constants with no logic. Each value joins the SDK package prefix, ".action." and a
 * name, so no two constants share a value.
 */
package com.mirenix.zyousdk.common.config;

/**
 * Intent actions that open the SDK's screens.
 */
public class Defines {
    /**
     * As public static final String literals, these are compile-time constants copied into every
     * class that reads them, so a changed value needs those classes rebuilt.
     */
    public static final String INTENT_ACTION_LOGIN = "com.mirenix.zyousdk.action.LOGIN";
    public static final String INTENT_ACTION_REGISTER_BIND = "com.mirenix.zyousdk.action.REGISTER_BIND";
    public static final String INTENT_ACTION_UPDATE_ACCOUNT = "com.mirenix.zyousdk.action.UPDATE_ACCOUNT";
    public static final String INTENT_ACTION_AUTH_REALNAME = "com.mirenix.zyousdk.action.AUTH_REALNAME";
    public static final String INTENT_ACTION_PAY = "com.mirenix.zyousdk.action.PAY";
    public static final String INTENT_ACTION_PROTOCOL = "com.mirenix.zyousdk.action.PROTOCOL";
    public static final String INTENT_ACTION_NICKNAME = "com.mirenix.zyousdk.action.NICKNAME";
    public static final String INTENT_ACTION_NICKNAME_RET = "com.mirenix.zyousdk.action.NICKNAME_RET";
    public static final String INTENT_ACTION_BIND_PHONE = "com.mirenix.zyousdk.action.BIND_PHONE";
}
