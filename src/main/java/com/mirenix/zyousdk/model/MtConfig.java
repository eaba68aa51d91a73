/*
 * Holds the SDK's process-wide state as public static fields: the app credentials, login and
 * payment progress flags, display switches, and the current account objects. Nothing here is
 * synchronized or reset by this class. The login screens read mtUserInfo and guluUserInfo directly
 * and set the login flags when a login completes.
 */
package com.mirenix.zyousdk.model;

public class MtConfig {
    public static final String version = "3.2.0";
    public static String mtAppId;
    public static String mtAppKey;
    public static String mtAppChannel = "";

    public static boolean isInit = false;

    public static boolean isLogining = false;
    public static boolean isPaying = false;

    public static boolean isLogout = false;
    /**
     * Set to true by the account-loading screen when its countdown ends, in the same step that
     * clears isLogining.
     */
    public static boolean isLogin=false;

    public static boolean isShowFloat;//是否显示悬浮

    public static boolean isInstallGquan;//玩家是否安装了游戏圈

    public static String wxAppId;
    public static String wxPayPartnerId;
    public static String wxPayAppKey;

    /**
     * 账号信息
     */
    public static MTUserInfo mtUserInfo;
    /**
     * 是否已经创建游客账号
     */
    public static boolean isCreateGuestUser = false;

    /**
     * 游戏版本号
     */
    public static String gameVersion;
    /**
     * 古鲁古鲁是否已安装
     */
    public static boolean installedGuluApp;

    /**
     * 古鲁古鲁账号信息
     */
    public static GuluUserInfo guluUserInfo;
    /**
     * 论坛ID
     */
    public static long forumId = 0;
    public static boolean isForceAuthRealName = false;
    /**
     * 是否显示G按钮
     */
    public static boolean isShowG;
    public static boolean isShowCamera;

    /**
     * 是否是自动游客登录
     */
    public static boolean autoGuestLogin=false;

    public static boolean isShowUserCenterPay=false;

}
