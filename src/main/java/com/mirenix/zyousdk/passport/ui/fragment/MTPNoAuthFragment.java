/*
 * Shows three buttons and forwards each to the root activity: registration, the login screen with
 * no referrer, or direct guest login. initView looks up the buttons before initEvent registers
 * this fragment as their click listener, so that order must hold.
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

public class MTPNoAuthFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    private Button butReg, butPassLogin, butGuestLogin;

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        // Inflates the mtp_passport_no_auth layout, then runs setup in that order so the button
        // fields exist before listeners are attached.
        View rootView = inflater.inflate(ResUtil.getLayout("mtp_passport_no_auth"), container, false);
        initView(rootView);
        initData();
        initEvent();

        return rootView;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        butReg.setOnClickListener(this);
        butPassLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View view) {
        // Unlike the login screen's guest button, the guest button here calls guestLogin directly,
        // with no confirmation dialog and without setting MtConfig.isCreateGuestUser.
        if (view.getId() == ResUtil.getId("but_reg")) {
            ((MTPPassportRootAty) root).jumpRegFragment();
        } else if(view.getId() == ResUtil.getId("but_pass_login")) {
            ((MTPPassportRootAty) root).jumpLoginFragmentNoRefer();
        } else if(view.getId() == ResUtil.getId("but_guest_login")) {
            ((MTPPassportRootAty) root).guestLogin();
        }
    }

    @Override
    protected void onFragmentResume() {

    }

    private void initView(View rootView) {

        // Stretches the inflated root to fill its RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        butReg = rootView.findViewById(ResUtil.getId("but_reg"));
        butPassLogin = rootView.findViewById(ResUtil.getId("but_pass_login"));
        butGuestLogin = rootView.findViewById(ResUtil.getId("but_guest_login"));
    }
}
