/*
 * Shows the account name and a masked security mail, sends a verification code to that mail, and
 * then submits the entered code to unbind it. initView finds the views, initData fills them (again
 * on every resume), and clicks reach onFragmentClick, which calls sendCode or submit. Both
 * requests put their parameters in a JSONObject, turn it into a signed GET URL through SignMaker,
 * and handle the reply by its numeric code. They share the root activity's loading dialog and
 * error area. A successful send starts a one-second countdown on handler through recLen, and
 * onDestroy removes any pending tick.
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
import com.mirenix.utils.Utils;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPUnBindMailFragment extends BaseFragment {

    private TextView tvAccount;
    private TextView tvMail;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;

    private LinearLayout errorHolder;
    private TextView tvError;
    private MTPLog log = MTPLog.getInstance();

    private Handler handler;
    private Dialog loadingDialog;

    /**
     * Seconds left in the resend countdown. It is set to 60 in onFragmentCreate and decremented
     * before it is shown, so the button reads 59s down to 0s. The next tick takes it to -1, which
     * resets it to 60 and re-enables sending.
     */
    private int recLen;

    private MTClickListener onBackEvt = new MTClickListener() {
        public void onMTClick(View v) {
            // Back and close act only while mFragmentStatus is STATUS_ONRESUME and are ignored in any other
            // state.
            if (root == null) return;
            if (mFragmentStatus == STATUS_ONRESUME) {
                ((MTPUsercenterRootAty) root).goBack();
            }
        }
    };

    /**
     * Same guard as the back listener, but it finishes the whole root activity instead of stepping
     * back one fragment.
     */
    private MTClickListener onCloseEvt = new MTClickListener() {
        public void onMTClick(View v) {
            if (root == null) return;
            if (mFragmentStatus == STATUS_ONRESUME) {
                ((MTPUsercenterRootAty) root).finish();
            }
        }
    };

    /**
     * Must run before initData and initEvent, because those write into and attach listeners to the
     * fields looked up here. Every view is resolved by resource name through ResUtil, and the
     * title view built by the root activity is placed into the title's center container.
     */
    private void initView(View parent) {
        parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout boxTitleCenterAreaContainer = (RelativeLayout) parent.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        View titleCenterContent = ((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_unbind_security_mail", parent.getContext());
        boxTitleCenterAreaContainer.addView(titleCenterContent);

        //框体内容
        errorHolder = (LinearLayout) parent.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) parent.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = (TextView) parent.findViewById(ResUtil.getId("tv_user_account"));
        tvMail = (TextView) parent.findViewById(ResUtil.getId("tv_user_mail"));
        btnSubmit = (Button) parent.findViewById(ResUtil.getId("but_submit"));
        etValidCode = (EditText) parent.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = (Button) parent.findViewById(ResUtil.getId("but_send_code"));

        parent.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        parent.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    /**
     * Takes the shared loading dialog from the root activity and starts the countdown at 60. If
     * anything throws, a null root turns into a RuntimeException; otherwise the error is shown and
     * the user is sent back.
     */
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreate");
            loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
            handler = new Handler();
            recLen = 60;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            } else {
                HandleException.showWrong(root, e.toString());
                ((MTPUsercenterRootAty) root).goBack();
            }
        }
    }

    /**
     * Inflates the layout, then runs initView, initData and initEvent in that order. On failure
     * with a non-null root it shows the error, goes back and returns null instead of a view.
     */
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View parent = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_unbind_mail"), container, false);
            //解决事件分发
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((MTPUsercenterRootAty) root).onTouchEvent(event);
                    // Returning false leaves the event unconsumed: the root activity sees each
                    // touch first, and normal dispatch then continues.
                    return false;
                }
            });
            initView(parent);
            initData();
            initEvent();
            return parent;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            } else {
                HandleException.showWrong(root, e.toString());
                ((MTPUsercenterRootAty) root).goBack();
                return null;
            }
        }
    }

    protected void onFragmentPause() {
        log.d("onPause");
    }

    protected void onFragmentResume() {
        // Refreshes the account name and masked mail each time the fragment resumes, so changes
        // made on other screens show up.
        initData();
    }

    protected void onFragmentClick(View v) {
        // The send button is matched by reference, while submit is matched by resource id. After a
        // send is requested, the code field is cleared.
        if (v == btnSendCode) {
            sendCode();
            etValidCode.setText("");
        } else if (v.getId() == ResUtil.getId("but_submit")) {
            submit();
        }
    }

    protected void initData() {
        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
        String mail = ((MTPUsercenterRootAty) root).getUserInfo().getMail();
        int pos = mail.indexOf("@");
        if (pos > 0) {
            tvMail.setText(String.format("%s****%s", mail.substring(0, 1), mail.substring(pos - 1, mail.length())));
        }
    }

    protected void initEvent() {
        btnSubmit.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
    }

    /**
     * Accepts the address only if the local part before @ is at least 3 characters and
     * Utils.isEmailFormart passes. All three failure paths show the same rule11 message.
     */
    private boolean validInput(String mail) {
        int pos = mail.indexOf("@");
        if (pos > 0) {
            String username = mail.substring(0, pos);
            if (username.length() < 3) {
                ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
                return false;
            }
            if (!Utils.isEmailFormart(mail)) {
                ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
                return false;
            }
        } else {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * An empty code gets the "uninput" message, and any length other than exactly 5 gets the input
     * error. For example, "1234" fails with length 4. On success the error area is hidden.
     */
    private boolean validCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_phone_code_uninput_err_sign")));
            return false;
        } else if (code.length() != 5) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_phone_code_input_err_sign")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    private void sendCode() {
        final String mail = ((MTPUsercenterRootAty) root).getUserInfo().getMail();

        String url = HttpContants.getUrl(HttpContants.UNBIND_MAIL_SEND_CODE);
        log.d("onClick::unbind_mail_send_code->url: " + url);
        // The button stays disabled until a reply arrives; it is re-enabled only on failure paths,
        // or by the countdown after a successful send.
        btnSendCode.setEnabled(false);
        loadingDialog.show();
        JSONObject oj = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were added.
            oj.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            oj.put("email", mail);
        } catch (JSONException e) {
            log.d(e);
        }
        //生成带签名的url
        String signUrl = SignMaker.getSignUrl(oj, url, 1);
        log.i("network::send " + signUrl);
        // The send request carries the keys "lk" and "email"; the mail comes from the stored user
        // info, not from user input.
        HttpUtil.get(signUrl, new HttpResponseHandler() {
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    log.d("unbind_phone_send_code->response: " + response);
                    JSONObject oj = new JSONObject(response);
                    // Clears any earlier error before the reply code decides what to show.
                    errorHolder.setVisibility(View.INVISIBLE);
                    int code = oj.getInt("code");
                    switch (code) {
                        case -1:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule8")));
                            break;
                        case -2:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                            break;
                        case -6:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                            break;
                        // On success the first countdown tick is posted one second later on the UI
                        // thread. The early return skips re-enabling the button, so it stays
                        // disabled while the countdown runs.
                        case 0:
                            loadingDialog.hide();
                            ((MTPUsercenterRootAty) root).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.postDelayed(countDownRunnable, 1000);
                                }
                            });
                            return;
                        // Any other code shows the server's "msg" text, or an empty string if the
                        // field is absent.
                        default:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, oj.optString("msg"));
                            break;
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    /**
     * Each tick decrements recLen, updates the button label and schedules itself again one second
     * later. When recLen drops below 0 it restores the label, re-enables the button and stops
     * rescheduling.
     */
    private Runnable countDownRunnable = new Runnable() {
        public void run() {
            recLen--;
            if (recLen < 0) {
                //倒計時結束,可重新發送
                recLen = 60;
                btnSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));//发送验证码
                btnSendCode.setEnabled(true);
                return;
            } else {
                log.d("RecLen:" + recLen);
                btnSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                btnSendCode.setEnabled(false);
                // Hides the shared loading dialog on every tick, in addition to the hide done in
                // the success branch.
                loadingDialog.hide();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The code is trimmed and checked before the button is disabled, so an invalid code leaves the
     * form usable. The request sends the keys "lk", "mail" and "code".
     */
    private void submit() {
        final String mail = ((MTPUsercenterRootAty) root).getUserInfo().getMail();
        final String code = etValidCode.getText().toString().trim();
        if (!validCode(code)) return;
        String url = HttpContants.getUrl(HttpContants.UNBIND_MAIL);
        log.d("onClick::unbind_mail->url: " + url);
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject oj = new JSONObject();
        try {
            oj.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            oj.put("mail", mail);
            oj.put("code", code);
        } catch (JSONException e) {
            log.d(e);
        }
        //生成带签名的url
        String signUrl = SignMaker.getSignUrl(oj, url, 1);
        log.i("network::send " + signUrl);
        HttpUtil.get(signUrl, new HttpResponseHandler() {
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    log.d("unbind_mail->response: " + response);
                    JSONObject oj = new JSONObject(response);
                    int code = oj.getInt("code");
                    // Code 0 opens the notify fragment with "n5" and a success message, then
                    // returns, so the submit button stays disabled. Any other code shows the
                    // server "msg" in a dialog and re-enables the button.
                    if (code == 0) {
                        loadingDialog.hide();
                        ((MTPUsercenterRootAty) root).jumpNotifyFragment("n5", 0, getString(ResUtil.getString("mtp_user_center_notify_unbind_mail_success")));
                        return;
                    } else {
                        ((MTPUsercenterRootAty) root).showMTDialog("", oj.optString("msg"), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    /**
     * Removing pending countdown ticks stops countDownRunnable from updating the button after the
     * fragment is gone.
     */
    public void onDestroy() {
        log.i("...destroy");
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }
}
