/*
 * Shows the account that is about to log in with a countdown, then reports a successful login to
 * the game and closes the passport activity, unless the user taps change account first.
 * onFragmentCreateView inflates the layout and runs initView, initData and initEvent in that
 * order. initData fills the account label according to lt and starts a Timer whose background
 * ticks reach updateTextView on the UI thread through a Handler. When the count hits zero,
 * accountLoaded sets the MtConfig login flags, may show the float button, calls
 * ZYouSDK._callback.onLogin and finishes root.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.HandleException;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.model.GuluUserInfo;
import com.mirenix.zyousdk.model.MTUserInfo;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.util.Timer;
import java.util.TimerTask;

public class MTPAccountLoadingFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();
    private MTUserInfo userInfo;
    private GuluUserInfo guluUserInfo;


    private TextView butChangeAccount;
    private TextView tvCurrentAccount;
    private TextView tvLogining;
    private TextView tvGuestTips;

    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Static and shared by every instance; it starts at 4, is decremented on the timer thread, and
     * stopCount puts it back to 4.
     */
    private static int count = 4;
    /**
     * Ticks come at 100 ms and then every 1000 ms, so the label shows 3, 2, 1 and 0 and the login
     * is reported about 3.1 seconds after the view is built.
     */
    private static int delay = 100;
    private static int period = 1000;

    private static final int UPDATE_TEXTVIEW = 0x0;
    private Handler mHandler = null;

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // userInfo is read once here; initData and accountLoaded both use this reference.
        userInfo = MtConfig.mtUserInfo;
        guluUserInfo=MtConfig.guluUserInfo;
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = null;
        try {
            view = inflater.inflate(ResUtil.getLayout("mtp_passport_account_loading"), container, false);
            initView(view);
            initData();
            initEvent();
        } catch (Exception e) {
            e.printStackTrace();
            HandleException.showWrong(root);
            root.finish();
        }
        return view;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {

    }

    private void initView(View v) {
        // 填充拥有按钮的整个布局
        v.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        root.setFinishOnTouchOutside(false);

        butChangeAccount = v.findViewById(ResUtil.getId("but_change_acc"));
        tvCurrentAccount = v.findViewById(ResUtil.getId("tv_current_acc_val"));
        tvLogining = v.findViewById(ResUtil.getId("tv_login_ing"));
        tvGuestTips=v.findViewById(ResUtil.getId("tv_guest_tips"));
    }

    @Override
    protected void initData() {
        tvGuestTips.setVisibility(View.INVISIBLE);
        // Labels by lt: 0 shows the account name and 5 the nickname. 6, 8 and 9 each show a fixed
        // text with the guest tip visible. Any other value shows the guest text with the tip
        // hidden.
        if (userInfo.getLt().equals("0")) {
            String userName = userInfo.getAcc();
            tvCurrentAccount.setText(userName);
        } else if(userInfo.getLt().equals("6")){
            tvCurrentAccount.setText(root.getString(ResUtil.getString("mtp_passport_account_loading_aty_current_wxuser_text")));
            tvGuestTips.setVisibility(View.VISIBLE);
        }else if(userInfo.getLt().equals("8")){
            tvCurrentAccount.setText(root.getString(ResUtil.getString("mtp_passport_account_loading_aty_current_fb_user_text")));
            tvGuestTips.setVisibility(View.VISIBLE);
        }else if(userInfo.getLt().equals("9")){
            tvCurrentAccount.setText(root.getString(ResUtil.getString("mtp_passport_account_loading_aty_current_gp_user_text")));
            tvGuestTips.setVisibility(View.VISIBLE);
        }else if (userInfo.getLt().equals("5")) {
            String userName = userInfo.getNickname();
            tvCurrentAccount.setText(userName);
        } else {
            tvCurrentAccount.setText(root.getString(ResUtil.getString("mtp_passport_account_loading_aty_current_guest_text")));
            tvGuestTips.setVisibility(View.INVISIBLE);
        }

        startTimer();
        // Built on the UI thread, so updateTextView can touch tvLogining even though the ticks
        // come from the Timer thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_TEXTVIEW) {
                    updateTextView();
                }
                return;
            }
        };
    }

    @Override
    protected void initEvent() {
        butChangeAccount.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View v) {
        // Stopping the countdown first keeps accountLoaded from firing after logout(0) has been
        // requested.
        if (v.getId() == ResUtil.getId("but_change_acc")) {
            stopCount();
            MtCore.instance().logout(0);
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    --count;
                    log.i("timer::count->" + String.valueOf(count));
                    sendMessage(UPDATE_TEXTVIEW);
                }
            };
        }

        if (mTimer != null && mTask != null)
            mTimer.schedule(mTask, delay, period);
    }

    private void sendMessage(int type) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, type);
            mHandler.sendMessage(msg);
        }
    }

    private void updateTextView() {
        // Shows the localized prefix followed by the current count, for example the prefix then 2
        // on the second tick.
        tvLogining.setText(root.getString(ResUtil.getString("mtp_passport_account_loading_tv_login_ing_text")) + String.valueOf(count));

        // The zero check runs after the text update, so 0 is briefly shown before the activity
        // finishes.
        if (count == 0) {
            count = 4;
            stopCount();
            accountLoaded();
        }
    }

    /**
     * Also clears the root activity's loading flag, which requires root to be an
     * MTPPassportRootAty; otherwise the cast throws.
     */
    private void stopCount() {
        ((MTPPassportRootAty) root).loading = false;
        count = 4;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }


    /**
     * 登录成功后回调游戏并关闭登录界面
     */
    private void accountLoaded() {
        log.i("login::callback->accountLoaded, isShowFloat: " + MtConfig.isShowFloat);

        // Posts to the UI thread so the flag updates, the float button and the game callback run
        // there; the login key from userInfo is passed to onLogin.
        root.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.i("登录成功");
                MtConfig.isLogin = true;
                MtConfig.isLogining = false;
                if (MtConfig.isShowFloat)
                    MtCore.instance().showFloatButton();
                ZYouSDK._callback.onLogin(ZYouSDKCallback.LOGIN_SUCCESS, userInfo.getLk());
                root.finish();
            }
        });
    }

}
