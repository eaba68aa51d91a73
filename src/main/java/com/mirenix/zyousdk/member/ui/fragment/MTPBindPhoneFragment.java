/*
 * Lets a signed-in user bind a phone number from the user center. It checks the phone and a
 * six-digit code locally, asks the server to send an SMS code, then submits phone and code to bind
 * them. onFragmentCreate takes the hosting MTPUsercenterRootAty, its loading dialog and a Handler.
 * onFragmentCreateView then builds the view, and button clicks reach onFragmentClick, which calls
 * sendCode or submit; both sign their parameters with SignMaker and handle the reply in an
 * HttpUtil callback. A successful SMS request starts a one-second countdown on the shared handler,
 * which onDestroy cancels.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's entry points and the sendCode callback catch exceptions the same way: with no
 * root they throw a RuntimeException, otherwise they show the message through HandleException and
 * step back with goBack.
 */
public class MTPBindPhoneFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();
    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private EditText etPhone;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;
    private Dialog loadingDialog;

    /**
     * Created in onFragmentCreate, so countdown ticks run on the looper of the thread that ran it;
     * onDestroy removes pending ticks from it.
     */
    private Handler handler;
    /**
     * Seconds left in the send-code countdown; set to 60 at creation and reset to 60 when a
     * countdown ends.
     */
    private int recLen;
    /**
     * Reassigned by validPhone and validCode on each call, so it holds only whichever rule ran
     * last.
     */
    private Pattern pattern;

    /**
     * Back and close act only while mFragmentStatus is STATUS_ONRESUME and root is set. Clicks in any other
     * state are ignored.
     */
    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View view) {
            if (root == null || mFragmentStatus != STATUS_ONRESUME) {
                return;
            }
            ((MTPUsercenterRootAty)root).goBack();
        }
    };
    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View view) {
            if (root == null || mFragmentStatus != STATUS_ONRESUME) {
                return;
            }
            root.finish();
        }
    };

    /**
     * Each tick decrements recLen and reposts itself after 1000 ms. Starting at 60, the first tick
     * shows 59s and the sixtieth shows 0s; the next takes recLen to -1, resets it to 60, restores
     * the send label and re-enables the button without reposting, so the next request starts a
     * fresh cycle.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                recLen = 60;
                btnSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                btnSendCode.setEnabled(true);
                return;
            }
            log.d("RecLen:" + recLen);
            btnSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
            btnSendCode.setEnabled(false);
            loadingDialog.hide();
            handler.postDelayed(this, 1000);
        }
    };

    private void initView(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The inflated view fills its parent in both directions.
        view.setLayoutParams(params);
        // 添加到父容器的标题中间区域
        MTPUsercenterRootAty root = (MTPUsercenterRootAty) this.root;
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // The title view comes from the root activity, built from the resource name of the
        // modify-security-phone title.
        relativeLayout.addView(((MTPUsercenterRootAty)this.root).setBoxTitle("mtp_content_title_user_center_modify_security_phone", view.getContext()));

        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = view.findViewById(ResUtil.getId("tv_user_account"));
        etPhone = view.findViewById(ResUtil.getId("et_phone_num"));
        etValidCode = view.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = view.findViewById(ResUtil.getId("but_send_code"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));

        // The phone field gets focus as soon as the view is built, since the phone must be entered
        // before anything else.
        root.focusAndShowInput(etPhone);

        // Back and close controls are looked up by the resource names held in componentBackName
        // and componentCloseName.
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreate");
            // Every later cast of root to MTPUsercenterRootAty relies on the fragment being
            // attached to that activity.
            root = (MTPUsercenterRootAty) getActivity();
            loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
            handler = new Handler();
            recLen = 60;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_bind_phone"), container, false);
            // Touches on the fragment's view are forwarded to the root activity; returning false
            // leaves the event unconsumed by this listener.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    root.onTouchEvent(motionEvent);
                    return false;
                }
            });
            // Order matters: initData and initEvent use the views that initView looks up, and
            // calling them first would hit null fields.
            initView(view);
            initData();
            initEvent();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
        // Reached only after an exception with root set, so the fragment returns no view while
        // goBack runs.
        return null;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // Refreshes the account name each time the fragment resumes, not only when the view is
        // created.
        initData();
    }

    @Override
    protected void onFragmentClick(View view) {
        try {
            // Ids are compared with resource ids looked up by name at click time.
            if (view.getId() == ResUtil.getId("but_send_code")) {
                sendCode(etPhone.getText().toString().trim());
                // Any previously typed code is cleared when a new one is requested, whether or not
                // the phone passes validation.
                etValidCode.setText("");
            } else if (view.getId() == ResUtil.getId("but_submit")) {
                submit(etPhone.getText().toString().trim(), etValidCode.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
    }

    @Override
    protected void initData() {
        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs when a field loses focus, so errors show as the user moves
                // between fields rather than on each keystroke.
                if (!hasFocus) {
                    validPhone(((TextView)view).getText().toString());
                }
            }
        });
        etValidCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validCode(((TextView)view).getText().toString());
                }
            }
        });
        btnSendCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Returns false after showing an error in the shared holder; on success it hides the holder,
     * which also clears an error left by the code field.
     */
    private boolean validPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                    getString(ResUtil.getString("mpt_phone_uninput_err_sign")));
            return false;
        }
        // Accepts an optional leading 0, then 1, then ten digits: 13812345678 and 013812345678
        // pass, while 1381234567 and 23812345678 fail.
        pattern = Pattern.compile("^0?(1)[0-9]{10}$");// 验证手机号
        if (!pattern.matcher(phone).matches()) {
            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                    getString(ResUtil.getString("mpt_register_phone_wrong")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }
    private boolean validCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                    getString(ResUtil.getString("mtp_register_phone_reg_et_valid_code_empty")));
            return false;
        }
        // Exactly six digits: 123456 passes, while 12345 and 12a456 fail.
        pattern = Pattern.compile("^\\d{6}$");
        if (!pattern.matcher(code).matches()) {
            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                    getString(ResUtil.getString("mtp_register_phone_errTxt_rule1")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    private void sendCode(String phone) {
        // An invalid phone stops here, before the button or dialog are touched.
        if (!validPhone(phone)) {
            return;
        }
        String url = HttpContants.getUrl(HttpContants.BIND_PHONE_SMS);
        log.d("onClick::bind_phone_send_code->url: " + url);
        // Disabling the button and showing the loading dialog before the request blocks a second
        // request while one is pending.
        btnSendCode.setEnabled(false);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            // The parameters are the user's lk and the phone; getSignUrl combines them with the
            // base url into the signed url that is sent with a GET.
            data.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            data.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }
        url = SignMaker.getSignUrl(data, url, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String responseUrl, int httpCode, String response) throws JSONException {
                try {
                    log.i("network::response,url: " +
                            responseUrl + ",httpCode:" + httpCode + ",response:" + response);
                    if (httpCode == 200) {
                        log.d("bind_phone_send_code->response: " + response);
                        JSONObject baseData = new JSONObject(response);
                        errorHolder.setVisibility(View.INVISIBLE);
                        // Code 0 is success; -2, -1 and -6 show fixed local messages, and any
                        // other code shows the server's msg, which optString turns into an empty
                        // string when missing. Each failure moves focus to the phone field.
                        switch (baseData.getInt("code")) {
                            case 0:
                                errorHolder.setVisibility(View.INVISIBLE);
                                loadingDialog.hide();
                                // The first tick is posted through runOnUiThread, so the button
                                // updates run on the UI thread, one second after the reply.
                                root.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(countDownRunnable, 1000);
                                    }
                                });
                                // the countdown keeps the send button disabled
                                return;
                            case -2:
                                etPhone.requestFocus();
                                ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                        getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                                break;
                            case -1:
                                etPhone.requestFocus();
                                ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                        getString(ResUtil.getString("mtp_user_center_form_errTxt_rule3")));
                                break;
                            case -6:
                                etPhone.requestFocus();
                                ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                        getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                                break;
                            default:
                                etPhone.requestFocus();
                                ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                        baseData.optString("msg"));
                                break;
                        }
                    } else {
                        log.d("network::connect failure.");
                        ((MTPUsercenterRootAty)root).showMTDialog("", getString(
                                ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } catch (Exception e) {
                    // A parse error or a missing code key lands here; after reporting it, the
                    // method still falls through to re-enable the button and hide the dialog.
                    e.printStackTrace();
                    if (root == null) {
                        throw new RuntimeException();
                    }
                    HandleException.showWrong(root, e.toString());
                    ((MTPUsercenterRootAty) root).goBack();
                }
                // Reached for every outcome except code 0, which returns early and leaves the
                // button to the countdown.
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    private void submit(String phone, String code) {
        // The phone is checked before the code, so only one error shows at a time.
        if (!validPhone(phone)) {
            return;
        }
        if (!validCode(code)) {
            return;
        }
        String url = HttpContants.getUrl(HttpContants.BIND_PHONE);
        log.d("onClick::bind_phone->url: " + url);
        // Both buttons stay disabled while the bind request is pending.
        btnSendCode.setEnabled(false);
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            // Sends lk, phone and code, signed the same way as the SMS request.
            data.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            data.put("phone", phone);
            data.put("code", code);
        } catch (JSONException e) {
            log.d(e);
        }
        url = SignMaker.getSignUrl(data, url, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String responseUrl, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " +
                        responseUrl + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    log.d("bind_phone->response: " + response);
                    JSONObject baseData = new JSONObject(response);
                    errorHolder.setVisibility(View.INVISIBLE);
                    // Code 0 binds; -1, -3 and 91004 show fixed local messages, and any other code
                    // shows the server's msg. This callback has no catch, so a JSONException from
                    // parsing propagates out of onResponse to HttpUtil.
                    switch (baseData.getInt("code")) {
                        case 0:
                            // On success the SDK callback gets BIND_PHONE and the phone as typed,
                            // while the user info stores the root's formatted version of it, and
                            // the notify fragment then shows the success text.
                            ZYouSDK._callback.onBind(ZYouSDKCallback.BIND_PHONE, phone);
                            loadingDialog.hide();
                            ((MTPUsercenterRootAty) root).getUserInfo().setPhone(((MTPUsercenterRootAty) root).formatPhoneNum(phone));
                            ((MTPUsercenterRootAty)root).jumpNotifyFragment("n1", 0,
                                    getString(ResUtil.getString("mtp_user_center_notify_bind_phone_success")));
                            // Returning skips re-enabling the buttons, since the notify fragment
                            // follows.
                            return;
                        case -1:
                            etPhone.requestFocus();
                            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                    getString(ResUtil.getString("mtp_user_center_form_errTxt_rule1")));
                            break;
                        case -3:
                            etPhone.requestFocus();
                            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                    getString(ResUtil.getString("mtp_user_center_form_errTxt_rule6")));
                            break;
                        case 91004:
                            etPhone.requestFocus();
                            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError,
                                    getString(ResUtil.getString("mtp_user_center_form_errTxt_rule7")));
                            break;
                        default:
                            etPhone.requestFocus();
                            ((MTPUsercenterRootAty)root).showError(errorHolder, tvError, baseData.optString("msg"));
                            break;
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty)root).showMTDialog("", getString(
                            ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Failure paths re-enable both buttons; if a countdown from an earlier request is
                // still running, its next tick disables the send button again.
                btnSendCode.setEnabled(true);
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Removing pending ticks stops the countdown from updating views after the fragment is
        // destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

}
