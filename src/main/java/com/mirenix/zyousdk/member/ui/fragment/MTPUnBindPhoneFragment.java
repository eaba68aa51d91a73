/*
 * Drives a user-center screen that detaches the phone number bound to the current account, using
 * an SMS code the user types in. onFragmentCreate reads the bound phone from the root activity's
 * user info into phoneNum. onFragmentCreateView then inflates the layout, looks up the widgets,
 * fills in the account name and formatted phone, and routes both buttons' clicks into
 * onFragmentClick. Send-code checks the phone, requests an SMS through a signed GET, and on
 * success starts a one-second countdown that keeps the send button disabled. Submit checks the
 * phone and the code, sends both, and on success clears the stored phone and switches to a notify
 * screen. Server codes other than 0 become text in the error area, non-200 replies open a
 * network-failure dialog, and onDestroy cancels any pending countdown tick.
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
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPUnBindPhoneFragment extends BaseFragment {

    /**
     * Static, so every instance of this fragment shares it; each onFragmentCreate overwrites it
     * from the root's user info, and both requests send this value rather than anything typed on
     * screen.
     */
    private static String phoneNum;
    private MTPLog log = MTPLog.getInstance();

    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private TextView tvBindPhone;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;

    /**
     * Borrowed from the root activity. Each request shows it, and every response path hides it
     * again.
     */
    private Dialog loadingDialog;
    /**
     * Created in onFragmentCreate and used only to schedule countDownRunnable, so the countdown
     * ticks run on the thread that created the fragment.
     */
    private Handler handler;
    /**
     * Seconds left before a new code may be requested. It starts at 60 and is reset to 60 once the
     * countdown passes zero.
     */
    private int recLen;

    /**
     * Must run before initData and initEvent, which use the widgets looked up here. The title view
     * built by the root activity is added into the layout's title container.
     */
    private void initView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        MTPUsercenterRootAty root = (MTPUsercenterRootAty) this.root;
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName)))
                .addView(
                        ((MTPUsercenterRootAty) this.root)
                                .setBoxTitle("mtp_content_title_user_center_unbind_security_phone", view.getContext())
                );
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = view.findViewById(ResUtil.getId("tv_user_account"));
        tvBindPhone = view.findViewById(ResUtil.getId("tv_old_bind_phone"));
        etValidCode = view.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = view.findViewById(ResUtil.getId("but_send_code"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));

        // componentBackName and componentCloseName come from BaseFragment, so any layout used here
        // must contain views with those resource names.
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Back and close are ignored while root is missing or mFragmentStatus is anything
            // other than STATUS_ONRESUME.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            ((MTPUsercenterRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            ((MTPUsercenterRootAty) root).finish();
        }
    };

    /**
     * Runs before the view exists, so the dialog, handler, countdown start and phone are all ready
     * by the time initView, initData and the click handlers need them.
     */
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreate");
            loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
            handler = new Handler();
            recLen = 60;
            // The phone is read only here, so a later change to the user info does not reach this
            // screen until the fragment is created again.
            phoneNum = ((MTPUsercenterRootAty) root).getUserInfo().getPhone();
            log.i("phoneNum->" + phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
            // Without root there is no activity on which to show the error or go back, so the
            // failure is rethrown instead.
            if (root == null) {
                throw new RuntimeException();
            }
            // On any other failure the user sees the exception text and is sent back to the
            // previous screen.
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
    }

    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View rootView = inflater.inflate(
                    ResUtil.getLayout("mtp_usercenter_fragment_unbind_phone"),
                    container, false
            );

            // Hands every touch on the page to the root activity's onTouchEvent.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((MTPUsercenterRootAty) root).onTouchEvent(event);
                    // Returning false leaves the touch unconsumed, so the views inside the page
                    // still receive it.
                    return false;
                }
            });

            initView(rootView);
            initData();
            initEvent();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
        // Reached only after a caught exception, once goBack has already been requested.
        return null;
    }

    protected void onFragmentPause() {
        log.d("onPause");
    }

    /**
     * Refreshes the account name and formatted phone on each resume, using the phoneNum read at
     * creation.
     */
    protected void onFragmentResume() {
        initData();
    }


    @Override
    protected void onFragmentClick(View v) {
        // Both buttons send their clicks here through initEvent. Views are told apart by comparing
        // ids resolved at runtime from their resource names.
        if (v.getId() == ResUtil.getId("but_send_code")) {
            sendCode(phoneNum);
            // The code field is cleared as soon as a send is attempted, whether or not the request
            // goes out.
            etValidCode.setText("");
        } else if (v.getId() == ResUtil.getId("but_submit")) {
            submit(phoneNum, etValidCode.getText().toString().trim());
        }
    }

    protected void initData() {
        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
        tvBindPhone.setText(((MTPUsercenterRootAty) root).formatPhoneNum(phoneNum));
    }

    /**
     * Checking the code when the field loses focus shows a length error before the user even
     * presses submit.
     */
    protected void initEvent() {
        etValidCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validCode(((TextView) v).getText().toString());
            }
        });

        btnSendCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Accepts only an 11-character value that starts with "1". Any other value shows the rule1
     * error and returns false; a pass hides the error area.
     */
    private boolean validPhone(String phone) {
        if (!(phone.length() == 11 && phone.startsWith("1"))) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule1")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * An empty code and a code that is not exactly 6 characters each have their own error message.
     * Only a 6-character code hides the error area and returns true.
     */
    private boolean validCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_phone_code_uninput_err_sign")));
            return false;
        }
        if (code.length() != 6) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_phone_code_input_err_sign")));
            return false;
        }
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Each tick runs one second after the last one. Starting from 60, the first tick shows 59s;
     * tick 60 shows 0s; tick 61 takes recLen to -1, resets it to 60, restores the button text and
     * enables the button, and posts nothing more.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                recLen = 60;
                btnSendCode.setText(getString(ResUtil.getString("mtp_register_phone_reg_but_send_code_text")));
                btnSendCode.setEnabled(true);
            } else {
                log.d("RecLen:" + recLen);
                btnSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen + "s");
                btnSendCode.setEnabled(false);
                // Hides the loading dialog again on every tick while the countdown is running.
                loadingDialog.hide();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * An invalid phone stops here with an error shown; no request is made and the button is not
     * disabled.
     */
    private void sendCode(String phone) {
        if (!validPhone(phone)) {
            return;
        }

        final String url = HttpContants.getUrl(HttpContants.UNBIND_PHONE_SMS);
        log.d("onClick::unbind_phone_send_code->url: " + url);
        // The button stays disabled until the response comes back. On success it stays disabled
        // until the countdown ends.
        btnSendCode.setEnabled(false);
        loadingDialog.show();

        // 参数
        JSONObject params = new JSONObject();
        try {
            params.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            params.put("phone", phone);
        } catch (JSONException e) {
            log.d(e);
        }
        // Builds the signed request URL from the parameters and the base url.
        String fullUrl = SignMaker.getSignUrl(params, url, 1);
        // The signed URL carries the login key, so only the base URL is logged
        log.i("network::send " + url);
        HttpUtil.get(fullUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(final String u, int httpCode, String result) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + result);
                // Any non-200 status skips the JSON parsing and shows the network-failure dialog
                // instead.
                if (httpCode == 200) {
                    log.d("unbind_phone_send_code->response: " + result);
                    JSONObject resp = new JSONObject(result);
                    // Hides any earlier error before the code is mapped, so only this response's
                    // message can be on screen.
                    errorHolder.setVisibility(View.INVISIBLE);
                    int code = resp.getInt("code");
                    // Each known negative code maps to a fixed resource string. Any other non-zero
                    // code shows the server's msg text, or an empty string if msg is missing.
                    switch (code) {
                        case -6:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule5")));
                            break;
                        case -1:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule8")));
                            break;
                        case -2:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule4")));
                            break;
                        // On success the send button stays disabled, because the return below
                        // skips the re-enable at the end, and the countdown takes over from here.
                        case 0:
                            loadingDialog.hide();
                            ((MTPUsercenterRootAty) root).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first tick is posted from the UI thread and fires one
                                    // second later.
                                    handler.postDelayed(countDownRunnable, 1000);
                                }
                            });
                            return;
                        default:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, resp.optString("msg"));
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Reached after every error case and after a non-200 status, so the user can ask
                // for a code again.
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    private void submit(String phone, String code) {
        // Checks the phone first; the code is checked only if the phone passes, so at most one
        // error message is shown.
        if (validPhone(phone)) {
            // 验证码
            if (!validCode(code)) return;
        } else {
            return;
        }

        final String url = HttpContants.getUrl(HttpContants.UNBIND_PHONE);
        log.d("onClick::unbind_phone->url: " + url);
        // Both buttons stay disabled while the request is in flight, which blocks a second submit
        // or send at the same time.
        btnSendCode.setEnabled(false);
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        // 参数
        JSONObject params = new JSONObject();
        try {
            params.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            params.put("phone", phone);
            params.put("code", code);
        } catch (JSONException e) {
            log.d(e);
        }
        String fullUrl = SignMaker.getSignUrl(params, url, 1);
        // The signed URL carries the login key, so only the base URL is logged
        log.i("network::send " + url);
        HttpUtil.get(fullUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(final String u, int httpcode, String result) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpcode + ",response:" + result);
                // 解析result
                if (httpcode == 200) {
                    log.d("unbind_phone->response: " + result);
                    JSONObject resp = new JSONObject(result);
                    errorHolder.setVisibility(View.INVISIBLE);
                    // Codes -1, -3 and 91004 map to fixed resource strings. Any other non-zero
                    // code shows the server's msg text.
                    int code = resp.getInt("code");
                    switch (code) {
                        case -1:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule1")));
                            break;
                        case 0:
                            // On success the phone in the shared user info is set to an empty
                            // string, so other screens reading it no longer see a bound number.
                            // The root then switches to its notify screen with the success
                            // message.
                            loadingDialog.hide();
                            ((MTPUsercenterRootAty) root).getUserInfo().setPhone("");
                            ((MTPUsercenterRootAty) root).jumpNotifyFragment("n2", 0, getString(ResUtil.getString("mtp_user_center_notify_unbind_phone_success")));
                            // Returning here skips the re-enable below, because this fragment is
                            // being left.
                            return;
                        case -3:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule6")));
                            break;
                        case 91004:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule7")));
                            break;
                        default:
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, resp.optString("msg"));
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Reached after every failure, so the user can correct the code and try again.
                btnSendCode.setEnabled(true);
                btnSubmit.setEnabled(true);
                loadingDialog.hide();
            }
        });

    }

    public void onDestroy() {
        log.i("...destroy");
        // Removes any queued tick, so the countdown does not touch btnSendCode after the fragment
        // is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

}
