/*
 * Declares the callback a game implements to receive SDK results for initialization, login,
 * payment, logout and account binding, each as an int code from these constants; login and bind
 * also pass a data string.
 */
package com.mirenix.zyousdk.core.interfaces;

public interface ZYouSDKCallback {

    int INIT_SUCCESS = 0;
    int INIT_FAILURE = -1;

    int LOGIN_SUCCESS = 0;
    int LOGIN_FAILURE = -1;
    int LOGIN_CANCEL = -2;
    int LOGIN_REFUSE = -4;

    int PAY_SUCCESS = 0;
    int PAY_FAILURE = -1;
    int PAY_CANCEL = -2;

    /**
     * Bind type codes passed as bindType to onBind; 5 is not assigned here.
     */
    int BIND_REG_PHONE = 1;
    int BIND_REG_ACCOUNT = 2;
    int BIND_TO_ACCOUNT = 3;
    int BIND_PHONE = 4;
    int BIND_GOOGLE = 6;
    int BIND_FACEBOOK = 7;

    int UNBIND_GOOGLE = 8;
    int UNBIND_FACEBOOK = 9;

    /**
     * These bind failure codes share the values -1 and -2 with other groups, so a code means
     * something only together with the callback that received it.
     */
    int BIND_GOOGLE_FAILURE = -1;
    int BIND_FACEBOOK_FAILURE = -2;
    /**
     * 初始化回调函数
     */
    void onInit(int result);

    /**
     * 登录结果回调
     */
    void onLogin(int result, String data);

    /**
     * 支付结果回调
     */
    void onBuy(int result);

    /**
     * 注销回调
     */
    void onLogout();

    /**
     * 绑定
     * @param bindType BIND_REG_PHONE......
     * @param data 绑定类型对应的数据
     */
    void onBind(int bindType, String data);
}
