/*
 * Runs the last recovery step as two signed GET requests. sendCode asks the server for a code for
 * the account and its real phone, then submit sends that code with the MD5 of the new password to
 * resetPath. Each request carries the root activity's rid. A success opens the login screen once
 * the user closes the success dialog. The protected fields and the two layout hooks are what a
 * subclass changes, and they must be set in its constructor. The layout hooks and targetArgument
 * are read in onFragmentCreateView, and the paths when a button is clicked. One handler drives the
 * send button's countdown until onDestroy removes it.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last recovery step by phone: an SMS code goes to the bound phone, then code + new password
 * reset the password and the login screen opens. MTPFindPasswordByMailFragment sets the fields
 * and overrides the two layout hooks below to do the same by mail.
 */
public class MTPFindPasswordByPhoneFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    // 显示绑定手机（或邮箱）的参数名
    protected String targetArgument = "phoneNum";
    /**
     * Endpoint keys resolved through HttpContants.getUrl at request time.
     */
    protected String sendCodePath = HttpContants.FIND_PWD_PHONE_SMS;
    protected String resetPath = HttpContants.FIND_PWD_PHONE;
    // 验证码位数（短信 6 位，邮件 5 位）
    protected int codeLength = 6;

    /**
     * Both values come from the fragment arguments. realPhone is what the requests send as phone,
     * while the shown target text comes from targetArgument, so the two can differ.
     */
    private String account;
    private String realPhone;

    private LinearLayout errorHolder;
    private TextView tvError;
    private EditText etValidCode;
    private EditText etPwd;
    private Button butSendCode;
    private Button butSubmit;

    private Dialog loadingDialog;
    private Handler handler;
    /**
     * Seconds left on the countdown. It starts at 60 and goes back to 60 when a countdown ends.
     */
    private int recLen;

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // root is null when the fragment is not attached, and the click is then ignored.
            if (root == null) {
                return;
            }
            ((MTPPassportRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (root == null) {
                return;
            }
            ((MTPPassportRootAty) root).setUserClose(true);
            root.finish();
        }
    };

    // 倒计时 60 秒更新按钮
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is decreased before it is shown, so the first tick, one second after a
            // successful send, shows 59s. After the tick showing 0s, the next tick takes recLen to
            // -1, resets it to 60 and enables the button, and it does not post again.
            recLen--;
            if (recLen < 0) {
                recLen = 60;
                butSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                butSendCode.setEnabled(true);
            } else {
                butSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                butSendCode.setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // Reuses the root activity's loading dialog. root must be an MTPPassportRootAty here, or
        // the cast fails.
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        // A Handler with no arguments binds to the looper of the thread that creates the fragment,
        // so the countdown ticks run there.
        handler = new Handler();
        recLen = 60;
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        // The layout comes from the hook, so every id looked up below must exist in both the phone
        // layout and the mail layout.
        View view = inflater.inflate(getLayoutId(), container, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName)))
                .addView(((MTPPassportRootAty) root).setBoxTitle("mtp_content_title_find_pwd", view.getContext()));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        etValidCode = view.findViewById(ResUtil.getId("et_valid_code"));
        etPwd = view.findViewById(ResUtil.getId("et_pwd"));
        butSendCode = view.findViewById(ResUtil.getId("but_send_code"));
        butSubmit = view.findViewById(ResUtil.getId("but_submit"));

        // Arguments are required, because a null Bundle makes the next line throw.
        Bundle arguments = getArguments();
        account = arguments.getString("account");
        realPhone = arguments.getString("realPhone");
        ((TextView) view.findViewById(ResUtil.getId("tv_user_account"))).setText(account);
        ((TextView) view.findViewById(getTargetViewId())).setText(arguments.getString(targetArgument));
        // Called only after the buttons and the password field are bound, because initEvent uses
        // them.
        initEvent();
        return view;
    }

    protected int getLayoutId() {
        return ResUtil.getLayout("mtp_passport_fragment_find_pwd_phone");
    }

    protected int getTargetViewId() {
        return ResUtil.getId("tv_old_bind_phone");
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        butSendCode.setOnClickListener(this);
        butSubmit.setOnClickListener(this);
        etPwd.addTextChangedListener(((MTPPassportRootAty) root).textWatcherRule);
    }

    @Override
    protected void onFragmentClick(View v) {
        // Only the send and submit buttons use this fragment as their click listener.
        if (v.getId() == ResUtil.getId("but_send_code")) {
            sendCode();
        } else if (v.getId() == ResUtil.getId("but_submit")) {
            // Both inputs are trimmed before validation, so a code with surrounding spaces can
            // still pass the length check.
            String code = etValidCode.getText().toString().trim();
            String pwd = etPwd.getText().toString().trim();
            if (validInput(errorHolder, tvError, code, pwd)) {
                submit(code, pwd);
            }
        }
    }

    /**
     * 校验验证码（codeLength 位）与新密码（6-20 位，不能全为数字）
     */
    private boolean validInput(LinearLayout errorHolder, TextView tvError, String code, String pwd) {
        // err holds the string id of the first rule that fails, and 0 means every check passed.
        // The order is: empty code, code length, empty password, password length, all digits. For
        // example, code 12345 with codeLength 6 fails on length before the password is checked.
        int err = 0;
        if (TextUtils.isEmpty(code)) {
            err = ResUtil.getString("mtp_phone_code_uninput_err_sign");
        } else if (code.length() != codeLength) {
            err = ResUtil.getString("mtp_phone_code_input_err_sign");
        } else if (TextUtils.isEmpty(pwd)) {
            err = ResUtil.getString("mtp_pwd_uninput_err_sign");
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            err = ResUtil.getString("mpt_pwd_role_err_sign");
        } else if (Utils.isNumeric(pwd)) {
            err = ResUtil.getString("mtp_pwd_role_cant_all_num");
        }
        if (err != 0) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(err));
            return false;
        }
        // Clears an earlier error once all checks pass.
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    private void sendCode() {
        String url = HttpContants.getUrl(sendCodePath);
        log.d("onClick::find_pwd_send_code->url: " + url);
        // The button stays disabled during the request. A refusal or an HTTP failure enables it
        // again at the end of onResponse, and a success leaves it to the countdown.
        butSendCode.setEnabled(false);
        loadingDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            json.put("acc", account);
            json.put("phone", realPhone);
        } catch (JSONException e) {
            log.d(e);
        }
        log.i("network::send " + url);
        // Mode 1 signs the fields with a signature parameter, as traced in FoundationTest.
        HttpUtil.get(SignMaker.getSignUrl(json, url, 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String u, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                loadingDialog.hide();
                // A non-200 status, which includes a failed connection, shows the network dialog
                // instead of parsing the body.
                if (httpCode == 200) {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getInt("code") == 0) {
                        errorHolder.setVisibility(View.INVISIBLE);
                        // Starts the countdown, and the return skips enabling the button again
                        // below.
                        handler.postDelayed(countDownRunnable, 1000);
                        return;
                    }
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, resp.optString("msg"));
                } else {
                    ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                butSendCode.setEnabled(true);
            }
        });
    }

    private void submit(String code, String pwd) {
        String url = HttpContants.getUrl(resetPath);
        log.d("onClick::find_pwd_reset->url: " + url);
        butSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            json.put("acc", account);
            json.put("phone", realPhone);
            json.put("code", code);
            // Only the MD5 hex digest of the trimmed password is sent.
            json.put("pwd", Utils.MD5(pwd));
        } catch (JSONException e) {
            log.d(e);
        }
        // 请求参数含密码，不写入日志
        log.i("network::send " + url);
        HttpUtil.get(SignMaker.getSignUrl(json, url, 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String u, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                loadingDialog.hide();
                // Submit is enabled again for every reply before the branches, unlike the send
                // button.
                butSubmit.setEnabled(true);
                if (httpCode == 200) {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getInt("code") == 0) {
                        errorHolder.setVisibility(View.INVISIBLE);
                        ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_content_reset_pwd_success")), "", new Runnable() {
                            @Override
                            public void run() {
                                ((MTPPassportRootAty) root).jumpLoginFragmentNoRefer();
                            }
                        });
                        return;
                    }
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, resp.optString("msg"));
                } else {
                    ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so the countdown stops changing the button after the fragment
        // is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }
}
