/*
 * Runs the phone-number sign-up form: the user asks for an SMS code, enters a password (plus a
 * real name and ID number when that option is on), and the fragment checks the input locally
 * before making three signed GET requests in turn. The send-code request reports back to this
 * class's own onResponse, which on success starts a 60-second countdown on the send button through
 * a Handler and countDownRunnable. Pressing Next calls checkCode, whose callback calls reg only
 * when the server accepts the code. reg's callback then either binds the account through the
 * parent register fragment or logs in directly. One loading dialog, taken from the host activity,
 * is shown and hidden across all these steps.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.Defines;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.functions.Func1;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every wired view and as the response handler for the
 * send-code request only; checkCode and reg pass their own anonymous handlers.
 */
public class MTPPhoneRegFragment extends BaseFragment implements HttpResponseHandler {

    // 日志
    private MTPLog log = MTPLog.getInstance();
    // 展示收集表单的错误异常信息
    private TextView tvError;
    // 展示错误异常信息的控件容器
    private LinearLayout errorHolder;
    // 获取验证码
    private Button butSendCode;
    // 下一步
    private Button butNext;
    // 密码可见开关
    private ImageView ivShow;
    /**
     * Clickable container around the eye icon; clicks on it, not on ivShow, switch the password
     * between hidden and visible.
     */
    private RelativeLayout rlShow;
    // 手机号
    private EditText etPhoneNum;
    // 密码
    private EditText etPwd;
    // 确认密码
    private EditText etPwdReType;
    // 验证码
    private EditText etValidCode;
    // 当前 Fragment 属于的标签页
    private MTPRegisterFragment tabRoot;
    /**
     * Schedules countDownRunnable; it is created in onFragmentCreate and its pending callbacks are
     * cleared in onDestroy.
     */
    private Handler handler;
    /**
     * Seconds left on the send-code countdown; it starts at 60 and is put back to 60 when the
     * countdown ends, so the next successful send counts down from 59 again.
     */
    private int recLen;
    /**
     * Phone number copied from the form when Next passes validation; reg's response callback reads
     * it for binding or logging in.
     */
    private String account;
    /**
     * Trimmed plain password copied with account; reg's callback hashes it with Utils.MD5 for
     * login or passes it unhashed to tabRoot.bind.
     */
    private String password;
    // 标识当前手机号注册的时候是否需要重输入密码
    private boolean needRetype;
    /**
     * Shared between the click handler and the editor listeners and recompiled before each check,
     * so it only holds whichever rule was compiled last.
     */
    private Pattern pattern;
    /**
     * Dialog owned by the host activity; every request shows it, and each response path hides it.
     */
    private Dialog loadingDialog;

    // 注册用户协议
    private TextView tvProtocol;
    // 注册用户协议复选框
    private CheckBox cbProtocol;
    // 是否开启实名认证
    private boolean isOpenRealNameAuthentication = false;
    /**
     * Read only when isOpenRealNameAuthentication is true; otherwise empty strings are sent as
     * realname and idcard.
     */
    private EditText etRealName;
    private EditText etIdCard;

    // 是否展示密码
    private boolean showPassword = false;

    // 倒计时 60 秒更新页面
    private Runnable countDownRunnable = new Runnable() {
        // Each tick lowers recLen by one, then shows the remaining seconds or, once it drops below
        // zero, restores the button. Starting from 60, ticks show 59s down to 0s over 60 seconds,
        // and the 61st tick resets the label and enables the button.
        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                recLen = 60;
                butSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                butSendCode.setEnabled(true);
            } else {
                log.d("RecLen:" + recLen);
                butSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                butSendCode.setEnabled(false);
                // Hidden again on every tick, so the dialog cannot stay up while the countdown
                // runs.
                loadingDialog.hide();
                // Re-posting itself keeps the loop going; the reset branch does not post, and that
                // is what stops the countdown.
                handler.postDelayed(this, 1000);// 1 秒 后更新页面
            }
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // Casts the parent to MTPRegisterFragment, so this fragment must be nested inside one;
        // tabRoot supplies the bind status and the bind call.
        tabRoot = (MTPRegisterFragment) getParentFragment();
        // root must be an MTPPassportRootAty; every cast in this class depends on that host
        // activity.
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        needRetype = false;
        handler = new Handler();
        recLen = 60;
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        // Views are inflated by resource name through ResUtil, so the layout must define every id
        // that initView looks up.
        View view = layoutInflater.inflate(ResUtil.getLayout("mtp_passport_fragment_reg_phone"), viewGroup, false);
        // initView must run first, because initData and initEvent use the views it assigns.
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
        // The protocol link and the eye toggle are handled before the phone check, so they work
        // even while the phone field is empty.
        if (v.getId() == ResUtil.getId("tv_user_protocol")) {
            Intent intent = new Intent(((MTPPassportRootAty) root).getContext(), MTPUsercenterRootAty.class);
            intent.setAction(Defines.INTENT_ACTION_PROTOCOL);
            ((MTPPassportRootAty) root).getContext().startActivity(intent);
            return;
        }


        if (v.getId() == ResUtil.getId("rl_eye_container")) {
            showPassword = !showPassword;

            log.i("eye_click::showPassword->" + showPassword);
            if (showPassword) {
                ivShow.setImageResource(ResUtil.getDrawable("greeneye"));
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivShow.setImageResource(ResUtil.getDrawable("eye"));
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            return;
        }

        // Both the send-code button and Next need a valid phone number, so this check is shared
        // before the branch on the view id.
        final String phone = etPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mpt_phone_uninput_err_sign")));
            return;
        }

        // Accepts an optional leading 0, then 1, then exactly ten digits: 12345678901 and
        // 012345678901 pass, but 1234567890 (ten digits) fails.
        pattern = Pattern.compile("^0?(1)[0-9]{10}$");
        if (!pattern.matcher(phone).matches()) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mpt_register_phone_wrong")));
            return;
        }

        if (v.getId() == ResUtil.getId("but_send_code")) {
            sendCode(phone);
        } else if (v.getId() == ResUtil.getId("but_next")) {
            // Checks run in a fixed order: protocol box, code, code format, password presence,
            // real-name fields, retype match, then password rules. Only the first failure is
            // shown.
            if (!cbProtocol.isChecked()) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("tips_check_protocol")));
                return;
            }

            String validCode = etValidCode.getText().toString().trim();
            String pwd = etPwd.getText().toString().trim();

            String pwdRetype = etPwdReType.getText().toString().trim();

            if (TextUtils.isEmpty(validCode)) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_reg_et_valid_code_empty")));
                return;
            }

            // The SMS code must be exactly six digits, so 12345 or 12345a is rejected before any
            // request.
            pattern = Pattern.compile("^\\d{6}$");
            if (!pattern.matcher(validCode).matches()) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule1")));
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_pwd_uninput_err_sign")));
                return;
            }

            String realName = "";
            String idCard = "";
            // With the option off, realName and idCard stay empty strings and reg sends them that
            // way.
            if (isOpenRealNameAuthentication) {
                realName = etRealName.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_real_name_errTxt_rule0")));
                    return;
                }

                idCard = etIdCard.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_id_card_errTxt_rule0")));
                    return;
                }
            }

            // The retyped field is compared only when needRetype is true; it is set to false in
            // onFragmentCreate.
            if (needRetype) {
                if (!pwd.equals(pwdRetype)) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule3")));
                    return;
                }
            }

            // Runs after the simpler checks and shows its own error text; on success it also hides
            // the error area.
            if (!validPasswordInput(errorHolder, tvError, pwd)) {
                return;
            }

            // Stored in fields instead of only passed along, because reg's callback reads account
            // and password when it binds or logs in.
            account = phone;
            password = pwd;

            checkCode(phone, pwd, validCode, realName, idCard);
        }
    }

    private void initView(View view) {
        // Forces the root view to fill its parent, replacing whatever layout params the inflated
        // XML declared.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rlShow = view.findViewById(ResUtil.getId("rl_eye_container"));
        ivShow = view.findViewById(ResUtil.getId("iv_show_password"));
        butSendCode = view.findViewById(ResUtil.getId("but_send_code"));
        butNext = view.findViewById(ResUtil.getId("but_next"));
        etPwd = view.findViewById(ResUtil.getId("et_pwd"));
        etPwdReType = view.findViewById(ResUtil.getId("et_pwd_retype"));
        etPhoneNum = view.findViewById(ResUtil.getId("et_phone_num"));
        etRealName = view.findViewById(ResUtil.getId("et_real_name"));
        etIdCard = view.findViewById(ResUtil.getId("et_idcard"));
        etValidCode = view.findViewById(ResUtil.getId("et_valid_code"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));


        tvProtocol = view.findViewById(ResUtil.getId("tv_user_protocol"));
        cbProtocol = view.findViewById(ResUtil.getId("cb_protocol"));
    }

    @Override
    protected void initData() {
        // 检查是否为绑定注册
        if (tabRoot.getBindStatus()) {
            // In bind mode only the Next label changes here; the actual branch happens in reg's
            // callback.
            butNext.setText(getString(ResUtil.getString("mtp_register_user_reg_bind_but_reg_text")));
        }
    }

    @Override
    protected void initEvent() {
        // All four views go to onFragmentClick, which tells them apart by resource id.
        butSendCode.setOnClickListener(this);
        butNext.setOnClickListener(this);
        rlShow.setOnClickListener(this);
        // 用户协议
        tvProtocol.setOnClickListener(this);
        // 注册密码文本输入监听
        etPwd.addTextChangedListener(((MTPPassportRootAty) root).textWatcherRule);
        // 表单输入监听
        watchTextInput();
    }

    /**
     * 表单输入监听，与 回车键 绑定
     */
    private void watchTextInput() {
        // These editor listeners only show hints when the keyboard's Done action fires. They
        // return false so the IME's default handling still runs, and they never block submission.
        etPhoneNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phone = etPhoneNum.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule0")));
                        return false;
                    }

                    pattern = Pattern.compile("^0?(1)[0-9]{10}$");
                    if (!pattern.matcher(phone).matches()) {
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule0")));
                    }
                }

                return false;
            }
        });

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String password = etPwd.getText().toString().trim();

                    // Checks only length (6 to 20 characters after trimming); the all-digits rule
                    // is enforced only in validPasswordInput.
                    if (password.length() < 6 || password.length() > 20) {
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_user_reg_et_pwd_wrong")));
                    }
                }

                return false;
            }
        });

        etRealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String realName = etRealName.getText().toString().trim();
                    if (TextUtils.isEmpty(realName)) {
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_real_name_errTxt_rule0")));
                        return false;
                    }
                }

                return false;
            }
        });

        etIdCard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String idCard = etIdCard.getText().toString().trim();
                    if (TextUtils.isEmpty(idCard)) {
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_id_card_errTxt_rule0")));
                        return false;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        try {
            // Any HTTP status other than 200 shows a generic network dialog, and the response body
            // is not parsed.
            if (httpCode == 200) {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-integer code throws a JSONException, which falls into the catch
                // and is shown through HandleException.
                switch (jsonObject.getInt("code")) {
                    case 0:
                        // Success hides the error area and the dialog and schedules the first
                        // countdown tick one second later; the return skips the re-enable below.
                        errorHolder.setVisibility(View.INVISIBLE);
                        loadingDialog.hide();
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(countDownRunnable, 1000);
                            }
                        });
                        // the countdown keeps the send button disabled
                        return;
                    // These codes share the default branch, so any non-zero code shows the
                    // server's msg text.
                    case -1:
                    case -2:
                    case -6:
                    default:
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, jsonObject.getString("msg"));
                        break;
                }
            } else {
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        } catch (Exception e) {
            HandleException.showWrong(root, e.toString());
        }
        // Reached after any failure, including exceptions, so the user can request another code;
        // butSendCode was disabled in sendCode.
        butSendCode.setEnabled(true);
        loadingDialog.hide();
    }

    /**
     * 发送短信验证码
     */
    private void sendCode(String phone) {
        String url = HttpContants.getUrl(HttpContants.PHONE_REG_SEND_SMS);
        log.d("onClick::phone_reg_send_sms->url: " + url);

        // The button is disabled before the request goes out, so repeated taps cannot send several
        // SMS requests while this one is pending.
        loadingDialog.show();
        butSendCode.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            // The rid comes from the host activity's user info and is sent with the phone number;
            // SignMaker turns the parameters into a signed URL.
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }
        String signUrl = SignMaker.getSignUrl(jsonObject, url, 1);
        log.i("network::send " + signUrl);
        // Passes this fragment as the handler, so the reply is handled by the onResponse method
        // above.
        HttpUtil.get(signUrl, this);
    }

    /**
     * 校验短信验证码，成功后注册
     */
    private void checkCode(final String phone, final String pwd, String validCode, final String realName, final String idCard) {
        String url = HttpContants.getUrl(HttpContants.PHONE_REG_CHECK_SMS);
        log.d("onClick::phone_reg_check_sms->url: " + url);
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            // The check request sends the phone number as acc along with the six-digit code, with
            // no password.
            jsonObject.put("acc", phone);
            jsonObject.put("code", validCode);
        } catch (JSONException e) {
            log.d(e);
        }
        String signUrl = SignMaker.getSignUrl(jsonObject, url, 1);
        log.i("network::send " + signUrl);
        HttpUtil.get(signUrl, new HttpResponseHandler() {

            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                try {
                    if (httpCode == 200) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code 0 continues to registration; -3 and every other code show the
                        // server's msg and stay on the form.
                        switch (jsonObject.getInt("code")) {
                            case 0:// 验证成功，则注册
                                errorHolder.setVisibility(View.INVISIBLE);
                                loadingDialog.hide();
                                // The dialog is hidden just before reg shows it again, so the user
                                // sees it close briefly between the two requests.
                                reg(phone, pwd, validCode, realName, idCard);
                                return;
                            case -3:
                                ((MTPPassportRootAty) root).showError(errorHolder, tvError, jsonObject.getString("msg"));
                                break;
                            default:
                                ((MTPPassportRootAty) root).showError(errorHolder, tvError, jsonObject.getString("msg"));
                                break;
                        }
                    } else {
                        log.d("network::connect failure.");
                        ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                    // Runs for every path except success, which returned earlier; an exception
                    // inside the try skips it, so the dialog is left as it was.
                    loadingDialog.hide();
                } catch (Exception e) {
                    HandleException.showWrong(root, e.toString());
                }
            }
        });
    }

    private void reg(final String phone, final String pwd, String validCode, String realName, String idCard) {
        String url = HttpContants.getUrl(HttpContants.PHONE_REG);
        log.d("onClick::phone_reg->url: " + url);
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            jsonObject.put("acc", phone);
            // Only an MD5 hash of the password is sent. The same hash is used for the automatic
            // login and the saved login record below.
            jsonObject.put("pwd", Utils.MD5(pwd));
            jsonObject.put("pid", ((MTPPassportRootAty) root).getPid());
            // The device id from Utils.getDeviceId is sent as info, along with pid, channel and
            // from_site taken from the host activity.
            jsonObject.put("info", Utils.getDeviceId(root));
            jsonObject.put("channel", ((MTPPassportRootAty) root).getChannel());
            jsonObject.put("from_site", ((MTPPassportRootAty) root).getUserInfo().getFromSite());
            jsonObject.put("code", validCode);
            jsonObject.put("realname", realName);
            jsonObject.put("idcard", idCard);
        } catch (JSONException e) {
            log.d(e);
        }
        String signUrl = SignMaker.getSignUrl(jsonObject, url, 1);
        // 请求参数含密码，不写入日志
        log.i("network::send " + url);
        HttpUtil.get(signUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    log.d("username_reg->response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero code hides the dialog and shows the server message. There is no
                    // try/catch here, so a JSON parsing failure leaves this callback through its
                    // throws clause.
                    if (jsonObject.getInt("code") != 0) {
                        loadingDialog.hide();
                        ((MTPPassportRootAty) root).showError(errorHolder, tvError, jsonObject.getString("msg"));
                        return;
                    }

                    errorHolder.setVisibility(View.INVISIBLE);
                    // Checked again at reply time: in bind mode the parent fragment finishes the
                    // flow with the plain account and password, and this callback does not hide
                    // the dialog.
                    if (tabRoot.getBindStatus()) {
                        tabRoot.bind(account, password, errorHolder, tvError);
                    } else {
                        // Computed once so the login call and the saved account record get the
                        // same hash.
                        final String encodePwd = Utils.MD5(password);
                        // 注册成功，则直接登录
                        MtCore.instance().innerLogin(account, encodePwd, ((MTPPassportRootAty) root).getContext(), new Func1<String, Void>() {

                            @Override
                            public Void call(String param) {
                                // Runs when innerLogin reports success: hides the dialog, then
                                // stores the account and hashed password through saveLoginAccount.
                                loadingDialog.hide();
                                // 写入记录
                                MtCore.instance().saveLoginAccount(((MTPPassportRootAty) root).getContext(), encodePwd, account);
                                return null;
                            }
                        }, new Func1<String, Void>() {
                            @Override
                            public Void call(String param) {
                                // Runs when innerLogin reports failure; it only hides the dialog
                                // and shows no error here.
                                loadingDialog.hide();
                                return null;
                            }
                        });
                    }
                } else {
                    loadingDialog.hide();
                    log.d("network::connect failure.");
                    ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Cancels any pending countdown tick so the runnable does not update views after the
        // fragment is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    /**
     * 验证输入密码的合法性
     *
     * @param errorHolder 错误信息容器
     * @param tvError     错误信息控件
     * @param pwd         输入的密码
     * @return true 表示输入合法，反之
     */
    public boolean validPasswordInput(LinearLayout errorHolder, TextView tvError, String pwd) {
        // Lengths are measured on the trimmed password: 5 characters fails, 6 to 20 go on to the
        // digit check, 21 fails.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mpt_pwd_role_err_sign")));
            return false;
        } else {
            // A password that Utils.isNumeric accepts, such as 123456, is rejected even though its
            // length is valid, so a password needs at least one non-digit to pass here.
            if (Utils.isNumeric(pwd)) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_pwd_role_cant_all_num")));
                return false;
            } else {
                errorHolder.setVisibility(View.INVISIBLE);
                return true;
            }
        }
    }
}
