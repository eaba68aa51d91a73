/*
 * Reads the logged-in user from the shared MtConfig.mtUserInfo and shows its name in a dialog
 * pinned to the top of the screen. A delayed task on the main looper then ends the login. It
 * closes the dialog if it is still open, sets the MtConfig login flags and shows the float button
 * when MtConfig.isShowFloat allows. Last, it passes the user's login key to the game callback.
 */
package com.mirenix.zyousdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;

/**
 * Shows the account that has just logged in for a moment, then ends the login: the game gets
 * onLogin(LOGIN_SUCCESS, lk) and the float window shows when the server allows it.
 */
public class MTPWelcomeDialog extends Dialog {

    /**
     * Delay in milliseconds from onCreate to loginFin, so the login is reported 1500 ms after the
     * dialog is created.
     */
    private static final int SHOW_TIME = 1500;

    public MTPWelcomeDialog(Context context, String lt) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_style_welcome"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.TOP);
        setContentView(ResUtil.getLayout(getContext(), "mtp_passport_welcome"));
        setCanceledOnTouchOutside(false);

        MTUserInfo userInfo = MtConfig.mtUserInfo;
        // The account name is used only when the nickname is null or empty. MtConfig.mtUserInfo
        // must already be set by the login before this dialog is created.
        String name = TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getAcc() : userInfo.getNickname();
        ((TextView) findViewById(ResUtil.getId(getContext(), "tv_welcome_account"))).setText(name);

        // The task is not tied to the dialog's lifetime, so loginFin still runs if the dialog is
        // closed earlier.
        new Handler(Looper.getMainLooper()).postDelayed(this::loginFin, SHOW_TIME);
    }

    private void loginFin() {
        if (isShowing())
            dismiss();
        // The flags change before the float button and the callback, so code reacting to onLogin
        // already sees a finished login.
        MtConfig.isLogin = true;
        MtConfig.isLogining = false;
        if (MtConfig.isShowFloat)
            MtCore.instance().showFloatButton();
        if (ZYouSDK._callback != null)
            ZYouSDK._callback.onLogin(ZYouSDKCallback.LOGIN_SUCCESS, MtConfig.mtUserInfo.getLk());
    }
}
