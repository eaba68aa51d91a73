/*
 * Builds request URLs by joining a base URL that can be changed with a fixed path constant. The
 * two base fields are plain statics written from outside, and each getter reads them at call time.
 * getUrl and getGUrl both put the passport base in front of the path, and getBillingUrl uses the
 * billing base. For example, with passport base B, getUrl(USER_LOGIN) returns B + "/user/login".
 */
package com.mirenix.zyousdk.common.config;

/**
 * Request paths of the passport and billing servers. The base URLs come from MtSetting
 * (setPassportApiURL / setBillingApiURL), copied here by ZYouSDK.init.
 */
public class HttpContants {

    /**
     * Shared by every caller and not final. A URL built before this is assigned keeps the base
     * that was in effect then, because getters copy nothing and join on each call.
     */
    public static String passportApiURL = "";
    public static String billingApiURL = "";

    /**
     * Every path starts with a slash, so a base that ends in a slash gives a doubled slash in the
     * result.
     */
    public static final String INIT = "/sdk/init";
    public static final String USER_LOGIN = "/user/login";
    public static final String USER_LOGIN_GOOGLE_GRANT = "/user/login/google";
    public static final String USER_LOGIN_FACEBOOK_GRANT = "/user/login/facebook";
    public static final String CHECK_TOKEN = "/user/checktoken";
    public static final String CHECK_USER_NAME = "/user/checkname";
    public static final String CHECK_PHONE = "/user/checkphone";
    public static final String CHECK_MAIL = "/user/checkmail";
    public static final String USERNAME_REG = "/user/reg";
    public static final String PHONE_REG_SEND_SMS = "/user/phonereg/sms";
    public static final String PHONE_REG_CHECK_SMS = "/user/phonereg/checksms";
    public static final String PHONE_REG = "/user/phonereg";
    public static final String BIND_GUEST = "/user/bindguest";
    public static final String USER_BIND_THIRD_ACCOUNT = "/user/bindthird";
    public static final String AUER_AUTH_REALNAME = "/user/realname";
    public static final String BIND_PHONE_SMS = "/user/bindphone/sms";
    public static final String BIND_PHONE = "/user/bindphone";
    public static final String UNBIND_PHONE_SMS = "/user/unbindphone/sms";
    public static final String UNBIND_PHONE = "/user/unbindphone";
    public static final String BIND_MAIL_SEND_CODE = "/user/bindmail/code";
    public static final String BIND_MAIL = "/user/bindmail";
    public static final String UNBIND_MAIL_SEND_CODE = "/user/unbindmail/code";
    public static final String UNBIND_MAIL = "/user/unbindmail";
    public static final String FIND_PWD_PHONE_SMS = "/user/findpwd/phone/sms";
    public static final String FIND_PWD_PHONE = "/user/findpwd/phone";
    public static final String FIND_PWD_MAIL_SEND_CODE = "/user/findpwd/mail/code";
    public static final String FIND_PWD_MAIL = "/user/findpwd/mail";
    public static final String MODIFY_PWD = "/user/modifypwd";
    public static final String SET_NICKNAME = "/user/nickname";

    /**
     * The charge fragments pass CHARGE_ITEMS and CONSUME_RECORD to getBillingUrl, not getUrl.
     */
    public static final String CHARGE_RECHARGE = "/charge/recharge";
    public static final String CHARGE_RECHARGE_GOOGLE_NOTIFY = "/charge/googlenotify";
    public static final String CHARGE_ITEMS = "/charge/items";
    public static final String CONSUME_RECORD = "/charge/records";

    /**
     * A String.format pattern. The %s must be filled before the result goes to getGUrl, which only
     * joins strings and formats nothing.
     */
    public static final String G_BASE = "/g/user/%s";
    public static final String G_CHECK_STATUS = "/g/status";

    public static String getUrl(String path) {
        return passportApiURL + path;
    }

    public static String getBillingUrl(String path) {
        return billingApiURL + path;
    }

    /**
     * Returns exactly what getUrl returns for the same path, because both use passportApiURL.
     */
    public static String getGUrl(String path) {
        return passportApiURL + path;
    }
}
