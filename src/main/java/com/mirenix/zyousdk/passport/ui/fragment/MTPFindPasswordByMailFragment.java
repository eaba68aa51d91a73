package com.mirenix.zyousdk.passport.ui.fragment;

import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.config.HttpContants;

/**
 * Last recovery step by mail: a code goes to the bound mail, then code + new password reset the
 * password and the login screen opens (the phone screen's flow with the mail's layout and paths).
 */
public class MTPFindPasswordByMailFragment extends MTPFindPasswordByPhoneFragment {

    public MTPFindPasswordByMailFragment() {
        targetArgument = "mail";
        sendCodePath = HttpContants.FIND_PWD_MAIL_SEND_CODE;
        resetPath = HttpContants.FIND_PWD_MAIL;
        codeLength = 5;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayout("mtp_passport_fragment_find_pwd_mail");
    }

    @Override
    protected int getTargetViewId() {
        return ResUtil.getId("tv_user_mail");
    }
}
