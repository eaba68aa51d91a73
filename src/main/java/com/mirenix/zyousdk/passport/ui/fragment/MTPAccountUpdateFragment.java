/*
 * Presents an account-upgrade prompt. The shared mtp_common_dialog layout is centred inside a
 * full-screen RelativeLayout created in code, and that wrapper, not the inflated view, is returned
 * as the fragment's view. Pressing the confirm button asks the passport activity to open the
 * registration screen with bind set to true.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

/**
 * 账号升级界面
 *
 */
public class MTPAccountUpdateFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();
    private RelativeLayout outSideLayout;
    private TextView tv_content;
    private Button but_confirm;


    @Override
    protected void initData() {
        tv_content.setText(getString(ResUtil.getString("tips_dialog_account_upgrade")));
        but_confirm.setText(getString(ResUtil.getString("mtp_bind_upgrade_text")));
    }

    @Override
    protected void initEvent() {
        tv_content.setOnClickListener(this);
        but_confirm.setOnClickListener(this);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_common_dialog"), container, false);
        initView(view);
        initData();
        initEvent();
        // Returning outSideLayout is what makes the dialog appear centred over a full-screen area.
        return outSideLayout;
    }

    private void initView(View v) {
        // The wrapper is created once per fragment instance and reused on later calls.
        if (outSideLayout == null) {
            outSideLayout = new RelativeLayout(root);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            outSideLayout.setLayoutParams(rl);
        }

        RelativeLayout.LayoutParams rlDlg = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlDlg.addRule(RelativeLayout.CENTER_IN_PARENT);
        outSideLayout.addView(v, rlDlg);

        tv_content = v.findViewById(ResUtil.getId("tv_content"));
        but_confirm = v.findViewById(ResUtil.getId("but_confirm"));
        // The confirm listener is also set in initEvent; both point at this fragment, so either
        // one leads to onFragmentClick.
        but_confirm.setOnClickListener(this);
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        log.d("onResume");
    }

    @Override
    protected void onFragmentClick(View v) {
        // Only but_confirm is acted on; a click on tv_content reaches here but matches nothing and
        // does nothing. The root activity must be an MTPPassportRootAty for the cast.
        if (v.getId() == ResUtil.getId("but_confirm")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bind", true);
            ((MTPPassportRootAty) root).jumpRegFragment(bundle);
        }
    }


}
