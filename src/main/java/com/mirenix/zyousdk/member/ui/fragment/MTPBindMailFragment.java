/*
 * Lets a signed-in user bind an email address to the account shown by the user-center host
 * activity. The user types an address and taps send to request a code, then enters the five-digit
 * code and submits. Each request is a signed GET built from the session key and the form values,
 * and the reply's code picks an inline error, a network dialog or the success notice. A successful
 * send starts a one-second countdown on the send button through the shared handler and recLen,
 * which onDestroy cancels. initView must bind the views before initData and initEvent use them,
 * and the host must be MTPUsercenterRootAty.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPBindMailFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    private Dialog loadingDialog;
    /**
     * Created in onFragmentCreate; it carries the countDownRunnable ticks, and onDestroy removes
     * them.
     */
    private Handler handler;

    private LinearLayout errorHolder;
    private TextView tvError;
    private EditText etMail;
    private EditText etValidCode;
    private Button btnSendCode;
    private Button btnSubmit;
    private TextView tvAccount;
    private int recLen;//倒计时秒数
    /**
     * Holds no state between calls, because validCode and submit each compile a new pattern into
     * it before use.
     */
    private Pattern pattern;

    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
            if (charSequence.toString().contains(" ")) {
                String[] str = charSequence.toString().split(" ");
                String str1 = "";
                for (int j = 0; j < str.length; j++) {
                    str1 += str[j];
                }
                etMail.setText(str1);
                etMail.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * A back click returns to the previous screen through the host's goBack.
     */
    private MTClickListener onBackEvt=new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // The click is ignored unless root is set and mFragmentStatus is STATUS_ONRESUME.
            if (root != null && mFragmentStatus == STATUS_ONRESUME) {
                MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
                aty.goBack();
            }else{
                return;
            }
        }
    };

    /**
     * A close click finishes the whole host activity instead of leaving just this screen.
     */
    private MTClickListener onCloseEvt=new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // The same guard as back: close acts only when root is set and mFragmentStatus is STATUS_ONRESUME.
            if (root != null && mFragmentStatus == STATUS_ONRESUME) {
                root.finish();
            }else{
                return;
            }
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        // Takes the host's shared loading dialog and sets the countdown to 60 seconds; a failed
        // cast of root ends up in the catch.
        try {
            log.d("onCreate");
            MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
            loadingDialog = aty.getHugDialogObj();

            handler = new Handler();
            recLen = 60;
        } catch (Exception exception) {
            exception.printStackTrace();

            // With no host there is nowhere to show the error, so it is rethrown; otherwise it is
            // shown and the user is sent back.
            if (root == null) {
                throw new RuntimeException();
            } else {
                HandleException.showWrong(root, exception.toString());

                MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
                aty.goBack();
            }
        }
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view;

        try {
            log.d("onCreateView");

            view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_bind_mail"), container, false);
            // Passes each touch on to the host activity and returns false, so the event is not
            // consumed here.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    root.onTouchEvent(motionEvent);
                    return false;
                }
            });

            // The order matters: initData and initEvent read fields that only initView sets.
            initView(view);
            initData();
            initEvent();

            return view;
        } catch (Exception exception) {
            exception.printStackTrace();

            if (root == null) {
                throw new RuntimeException();
            } else {
                HandleException.showWrong(root, exception.toString());

                MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
                aty.goBack();
            }
        }

        // Reached only after the error path has already sent the user back.
        return null;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // Refreshes the account name each time the screen comes back into view.
        initData();
    }

    @Override
    protected void onFragmentClick(View view) {
        if (view.getId() == ResUtil.getId("but_send_code")) {
            log.i("-----------------send click.");
            sendCode(etMail.getText().toString().trim());
            // The code field is cleared after every send click, whether or not validation let the
            // request go out.
            etValidCode.setText("");
        } else if (view.getId() == ResUtil.getId("but_submit")) {
            submit();
        }
    }

    /**
     * Makes the page fill its parent, adds the shared title bar to the title container, and binds
     * the form views. It then focuses the mail field with the keyboard up and wires the inherited
     * back and close controls.
     */
    private void initView(View view) {
        //title
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
        RelativeLayout container = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        container.addView(aty.setBoxTitle("mtp_content_title_user_center_bind_security_mail", view.getContext()));

        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = view.findViewById(ResUtil.getId("tv_user_account"));
        etMail = view.findViewById(ResUtil.getId("et_bind_mail"));
        etValidCode = view.findViewById(ResUtil.getId("et_valid_code"));
        btnSendCode = view.findViewById(ResUtil.getId("but_send_code"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));
        aty.focusAndShowInput(etMail);

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void initData() {
        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        // Both watchers sit on the mail field: textWatcher drops a trailing character that is not
        // printable ASCII, and textWatcherNoBlankRule removes spaces.
        etMail.addTextChangedListener(textWatcher);

        btnSubmit.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);

        etMail.addTextChangedListener(textWatcherNoBlankRule);
    }

    /**
     * Checks the address with validInput and sends nothing if it fails. It then shows the loading
     * dialog and sends a signed GET with lk and email. A reply code of 0 starts the countdown; any
     * other code shows the server's msg.
     */
    private void sendCode(final String mail) {
        if (!validInput(mail)) {
            return;
        }

        String url = HttpContants.getUrl(HttpContants.BIND_MAIL_SEND_CODE);
        log.d("onClick::bind_mail_send_code->url: " + url);

        // Stays disabled on success, because the return below skips the re-enable; the countdown
        // turns it back on when it runs out.
        btnSendCode.setEnabled(false);
        loadingDialog.show();

        JSONObject json = new JSONObject();
        try {
            json.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            json.put("email", mail);
        } catch (JSONException exception) {
            log.d(exception);
        }

        String urlStr = SignMaker.getSignUrl(json, url, 1);
        log.i("network::send " + urlStr);
        HttpUtil.get(urlStr, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int statusCode, String body) throws JSONException {
                try {
                    log.i("network::response,url: " + url + ",httpCode:" + statusCode + ",response:" + body);

                    if (statusCode == 200) {
                        log.d("bind_phone_send_code->response: " + body);
                        JSONObject json = new JSONObject(body);

                        errorHolder.setVisibility(View.INVISIBLE);

                        int code = json.getInt("code");
                        if (code == 0) {
                            errorHolder.setVisibility(View.INVISIBLE);
                            loadingDialog.hide();

                            // The first tick is posted one second after a successful send; each
                            // tick then posts the next one.
                            root.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.postDelayed(countDownRunnable, 1000);
                                }
                            });
                            return;
                        } else {
                            etMail.requestFocus();
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, json.optString("msg"));
                        }
                    } else {
                        log.d("network::connect failure.");
                        ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();

                    if (root == null) {
                        throw new RuntimeException();
                    } else {
                        HandleException.showWrong(root, exception.toString());

                        MTPUsercenterRootAty aty = (MTPUsercenterRootAty) root;
                        aty.goBack();
                    }
                }

                // Reached on every path except success: a rejected code, a non-200 status or a
                // caught exception all re-enable the button and hide the dialog.
                btnSendCode.setEnabled(true);
                loadingDialog.hide();
            }
        });
    }

    private boolean validInput(String mail) {
        int index = mail.indexOf("@");
        if (index <= 0) {
            etMail.requestFocus();
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            return false;
        }

        String name = mail.substring(0, index);
        int nameLen = name.length();
        if (nameLen < 3) {
            etMail.requestFocus();
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            return false;
        }

        if (!Utils.isEmailFormart(mail)) {
            etMail.requestFocus();
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule11")));
            return false;
        }

        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Accepts exactly five digits: "12345" passes, while "1234" and "12a45" fail. An empty field
     * gets its own message.
     */
    private boolean validCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_reg_et_valid_code_empty")));
            return false;
        }

        pattern = Pattern.compile("^\\d{5}$");
        if (!pattern.matcher(code).matches()) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule1")));
            return false;
        }

        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Looks only at the last character after each edit and deletes it if it falls outside codes 33
     * to 126. A typed space or accented letter at the end is removed, for example.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String str = editable.toString();
                // A text of one character is never checked, so a single non-printable first
                // character stays.
                if (str.length() <= 1) {
                    return;
                }

                String str1 = str.substring(str.length() - 1, str.length());
                char[] chs = str1.toCharArray();
                char c = chs[0];
                if (c < 33 || c > 126) {//only printable ASCII other than space is kept
                    editable.delete(str.length() - 1, str.length());
                }
            } catch (Exception exception) {
                log.e(exception);
            }
        }
    };

    /**
     * Checks run from cheapest to strictest: an empty field, then the full pattern, then
     * validInput, then the code. It returns at the first failure, before the button is disabled or
     * a request is sent.
     */
    private void submit() {
        String mail = etMail.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mpt_mail_uninput_err_sign")));
            return;
        }

        pattern = Pattern.compile("^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$");
        if (!pattern.matcher(mail).matches()) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mpt_mail_uninput_role_err_sign")));
            return;
        }

        if (!validInput(mail)) {
            return;
        }

        String code = etValidCode.getText().toString().trim();
        if (!validCode(code)) {
            return;
        }

        String url = HttpContants.getUrl(HttpContants.BIND_MAIL);
        log.d("onClick::bind_mail->url: " + url);

        // Disabled while the request is in flight; it stays disabled after a success, because that
        // branch returns before the re-enable below.
        btnSubmit.setEnabled(false);
        loadingDialog.show();

        JSONObject json = new JSONObject();
        try {
            json.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            json.put("email", mail);
            json.put("code", code);
        } catch (JSONException exception) {
            log.d(exception);
        }

        String urlStr = SignMaker.getSignUrl(json, url, 1);
        log.i("network::send " + urlStr);
        HttpUtil.get(urlStr, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int statusCode, String body) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + statusCode + ",response:" + body);

                if (statusCode == 200) {
                    log.d("bind_mail->response: " + body);
                    JSONObject json = new JSONObject(body);

                    errorHolder.setVisibility(View.INVISIBLE);

                    int code = json.getInt("code");
                    // 0 hides the dialog and opens the success notice. -1 and -2 map to fixed
                    // local messages. Any other code shows the server's msg text and keeps the
                    // form open.
                    switch (code) {
                        case 0:
                            loadingDialog.hide();
                            ((MTPUsercenterRootAty) root).jumpNotifyFragment("n4", 0, getString(ResUtil.getString("mtp_user_center_notify_bind_mail_success")));
                            return;
                        case -1:
                            etMail.requestFocus();
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule12")));
                            break;
                        case -2:
                            etMail.requestFocus();
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule13")));
                            break;
                        default:
                            etMail.requestFocus();
                            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, json.optString("msg"));
                            break;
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
     * Each tick lowers recLen and reposts itself one second later. Starting from 60, the label
     * shows 59s down to 0s over 60 ticks. On the next tick recLen goes to -1, so it resets to 60,
     * puts back the send label, enables the button and stops reposting.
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

                btnSendCode.setText(getString(ResUtil.getString("mtp_user_center_form_send_code_count_down")) + recLen
                        + "s");
                btnSendCode.setEnabled(false);

                loadingDialog.hide();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        log.i("...destroy");
        // Drops any pending tick, so the countdown does not touch this fragment's views after it
        // is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

}
