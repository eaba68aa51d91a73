/*
 * The user centre's home screen. It shows the account name and the bound phone and mail, and sends
 * each row tap to the matching screen on the root activity. initView finds the rows and wires back
 * and close. initData fills the texts and row visibility from the root activity's user info and
 * MtConfig. initEvent makes the fragment the listener of every row, so onFragmentClick can tell
 * them apart by view identity. onFragmentResume reruns initData, so the texts and visibility are
 * refreshed each time the screen resumes.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;

/**
 * The user centre's menu: person info, phone and mail (bind when none, else unbind), modify
 * password, real name while none is set, protocol, consume records and, when the game shows
 * payment, charge.
 */
public class MTPMainFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    /**
     * Filled by initData. Until it runs, these show whatever the layout sets.
     */
    private TextView tvAccount, tvPhone, tvMail;
    /**
     * Every row's tap is handled by this fragment. rowRealName and rowCharge are also shown or
     * hidden by initData.
     */
    private View rowPersonInfo, rowPhone, rowMail, rowModifyPwd, rowRealName, rowProtocol, rowConsumeRecord, rowCharge;

    private void initView(View parent) {
        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rlTitle = parent.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center", parent.getContext()));

        tvAccount = parent.findViewById(ResUtil.getId("tv_user_account"));
        tvPhone = parent.findViewById(ResUtil.getId("tv_bind_phone_state"));
        tvMail = parent.findViewById(ResUtil.getId("tv_bind_mail_state"));
        rowPersonInfo = parent.findViewById(ResUtil.getId("ll_person_info"));
        rowPhone = parent.findViewById(ResUtil.getId("ll_security_phone"));
        rowMail = parent.findViewById(ResUtil.getId("ll_security_mail"));
        rowModifyPwd = parent.findViewById(ResUtil.getId("ll_modify_pwd"));
        rowRealName = parent.findViewById(ResUtil.getId("ll_auth_realname"));
        rowProtocol = parent.findViewById(ResUtil.getId("ll_protocol"));
        rowConsumeRecord = parent.findViewById(ResUtil.getId("ll_consume_record"));
        rowCharge = parent.findViewById(ResUtil.getId("ll_charge"));

        parent.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        parent.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View rootView = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_main"), container, false);
            initView(rootView);
            initData();
            initEvent();
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }
            ((MTPUsercenterRootAty) root).goBack();
            return null;
        }
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // phone, mail and real name may have changed on the screens this menu opened
        initData();
    }

    @Override
    protected void initData() {
        MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
        // Localized placeholder for a phone or mail that is null or empty, since TextUtils.isEmpty
        // covers both.
        String unbound = getString(ResUtil.getString("mtp_user_center_main_unbound"));
        String phone = aty.getUserInfo().getPhone();
        String mail = aty.getUserInfo().getMail();
        // The account name comes from getGuluUserInfo, while phone, mail and real name come from
        // getUserInfo.
        tvAccount.setText(aty.getGuluUserInfo().getUsername());
        tvPhone.setText(TextUtils.isEmpty(phone) ? unbound : phone);
        tvMail.setText(TextUtils.isEmpty(mail) ? unbound : mail);
        // The row is visible while the real name is null or empty, and any other text hides it.
        rowRealName.setVisibility(TextUtils.isEmpty(aty.getUserInfo().getRealName()) ? View.VISIBLE : View.GONE);
        // Read on every refresh, so a change to MtConfig.isShowUserCenterPay takes effect the next
        // time the menu resumes.
        rowCharge.setVisibility(MtConfig.isShowUserCenterPay ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvent() {
        // All rows share this fragment as listener, and onFragmentClick tells them apart by
        // identity.
        rowPersonInfo.setOnClickListener(this);
        rowPhone.setOnClickListener(this);
        rowMail.setOnClickListener(this);
        rowModifyPwd.setOnClickListener(this);
        rowRealName.setOnClickListener(this);
        rowProtocol.setOnClickListener(this);
        rowConsumeRecord.setOnClickListener(this);
        rowCharge.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View v) {
        MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
        if (v == rowPersonInfo) {
            aty.jumpPersonInfoFragment();
        } else if (v == rowPhone) {
            // The phone row opens bind when no phone is recorded and unbind otherwise. The mail
            // row follows the same rule.
            if (TextUtils.isEmpty(aty.getUserInfo().getPhone())) aty.jumpBindPhoneFragment();
            else aty.jumpUnBindPhoneFragment();
        } else if (v == rowMail) {
            if (TextUtils.isEmpty(aty.getUserInfo().getMail())) aty.jumpBindMailFragment();
            else aty.jumpUnBindMailFragment();
        } else if (v == rowModifyPwd) {
            aty.jumpModifyPasswordFragment();
        } else if (v == rowRealName) {
            aty.jumpAuthRealNameFragment();
        } else if (v == rowProtocol) {
            aty.jumpProtocolFragment();
        } else if (v == rowConsumeRecord) {
            aty.jumpConsumeRecordFragment();
        } else if (v == rowCharge) {
            // Reachable only while the row is visible, since a GONE view receives no taps and
            // initData ties visibility to isShowUserCenterPay.
            aty.jumpChargeFragment();
        }
    }

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Ignored unless root is set and mFragmentStatus equals STATUS_ONRESUME, so close
            // behaves the same way.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            ((MTPUsercenterRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            root.finish();
        }
    };
}
