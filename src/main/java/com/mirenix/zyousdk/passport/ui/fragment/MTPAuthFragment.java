/*
 * Offers three ways to log in plus a close control, and forwards each tap to the host
 * MTPPassportRootAty, which does the actual work. initView finds the views and wires rl_close,
 * initEvent wires the three buttons, and onFragmentClick matches the clicked view's id against the
 * resource ids.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

public class MTPAuthFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();
    private Button butAppAuth;
    private Button butPassLogin;
    private Button butGuestLogin;

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        butAppAuth.setOnClickListener(this);
        butPassLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_auth"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {

    }


    @Override
    protected void onFragmentClick(View v) {
        // but_app_login hands off to sendData2Gulugulu, but_pass_login opens the login screen, and
        // but_guest_login starts a guest login. All three casts need root to be an
        // MTPPassportRootAty.
        if (v.getId() == ResUtil.getId("but_app_login")) {
            ((MTPPassportRootAty) root).sendData2Gulugulu();
        } else if (v.getId() == ResUtil.getId("but_pass_login")) {
            ((MTPPassportRootAty) root).jumpLoginFragmentNoRefer();
        } else if (v.getId() == ResUtil.getId("but_guest_login")) {
            ((MTPPassportRootAty) root).guestLogin();
        } else if (v.getId() == ResUtil.getId("rl_close")) {
            ((MTPPassportRootAty) root).setUserClose(true);
            // setUserClose(true) is called before finish, so the flag is already set when the
            // activity begins finishing.
            root.finish();
        }
    }

    private void initView(View v) {
        // 填充拥有按钮的整个布局
        v.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        butAppAuth = v.findViewById(ResUtil.getId("but_app_login"));
        butPassLogin = v.findViewById(ResUtil.getId("but_pass_login"));
        butGuestLogin = v.findViewById(ResUtil.getId("but_guest_login"));
        // rl_close is wired here rather than in initEvent and is not kept in a field; its clicks
        // finish the activity in onFragmentClick.
        v.findViewById(ResUtil.getId("rl_close")).setOnClickListener(this);
    }


}
