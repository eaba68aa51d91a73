/*
 * Binds the current user to a username or phone-number account with a password, then logs in again
 * under that account. onFragmentClick validates the two fields and calls bind. bind sends a signed
 * GET carrying the user's rid and lk, the account, the MD5 of the password and the pid. The
 * fragment is its own HttpResponseHandler. onResponse reuses the acc and pwd fields stored at
 * click time. On success it reports the bind through ZYouSDK._callback, and once the dialog is
 * confirmed it clears the GUID, logs out and calls innerLogin with the same hashed password. Every
 * step casts root to MTPPassportRootAty, which supplies the loader, user info, title and error
 * display.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.mirenix.zyousdk.ZYouSDK;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.core.interfaces.functions.Func1;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPBindAccountFragment extends BaseFragment implements HttpResponseHandler {

    private MTPLog log = MTPLog.getInstance();
    private LinearLayout errorHolder;
    private TextView tvError;
    private EditText etAccount;
    private EditText etPassword;

    /**
     * Shared loader from the host. bind shows it and every onResponse branch hides it; on success
     * it is hidden only after innerLogin finishes.
     */
    private Dialog loadingDialog;
    private Button butBind;
    /**
     * Reassigned in onFragmentClick, first to the account rule and then to the phone rule if the
     * first fails.
     */
    private Pattern pattern;
    /**
     * Set on each bind click and read again in onResponse, so they must still hold the submitted
     * values when the response arrives.
     */
    String acc;
    String pwd;

    private MTClickListener onBackEvt = new MTClickListener() {

        @Override
        public void onMTClick(View view) {
            // Unlike the real-name page, there is no resumed-state check here; only a missing host
            // is ignored.
            if (root == null)
                return;
            ((MTPPassportRootAty) root).goBack();
        }
    };
    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (root == null)
                return;
            ((MTPPassportRootAty)root).setUserClose(true);
            root.finish();
        }
    };

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {

        log.d("onCreate");
        // There is no guard here: a host that is not an MTPPassportRootAty fails this cast during
        // creation.
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_bind_account"), container, false);
        initView(view);
        initData();
        // initView must run first because initEvent attaches listeners to butBind and etAccount,
        // which initView looks up.
        initEvent();
        return view;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentClick(View view) {
        int i = view.getId();
        // Checks run in this order: empty account, empty password, then the two account patterns.
        // Each failure shows one error and stops. The tv_reg_now branch below just returns to the
        // previous page.
        if (i == ResUtil.getId("but_bind")) {
            acc = etAccount.getText().toString().trim();
            pwd = etPassword.getText().toString().trim();

            if (TextUtils.isEmpty(acc)) {
                String content_error = getString(ResUtil.getString("mpt_name_reg_acc_uninput_err_sign"));
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, content_error);
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                // 密码不能为空。
                String content_error = getString(ResUtil.getString("mtp_pwd_uninput_err_sign"));
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, content_error);
                return;
            }

            // Account name: starts with a letter, 6-18 letters or digits
            pattern = Pattern.compile("^(?![0-9]+$)[A-Za-z][0-9A-Za-z]{5,17}$");
            // "abc123" matches: a letter plus five more, six characters in all. "ab12" is too
            // short, "1abcde" starts with a digit, and 19 characters is too long. The lookahead
            // rejects all-digit input, which the leading letter already excludes.
            if (pattern.matcher(acc).matches()) {
                bind(acc, pwd);
            } else {
                // Phone number
                pattern = Pattern.compile("^0?(1)[0-9]{10}$");
                // "12345678901" (a 1 followed by ten digits) matches, and so does the same string
                // with a leading 0. "2345678901" does not. Input that fits neither rule gets the
                // generic error and is never sent.
                if (pattern.matcher(acc).matches()) {
                    bind(acc, pwd);
                } else {
                    ((MTPPassportRootAty)root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_passport_login_errTxt_90001")));
                }
            }
        }
        else if(i == ResUtil.getId("tv_reg_now"))
        {
            ((MTPPassportRootAty) root).goBack();
        }
    }

    private void initView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout vgHolder = view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName));
        vgHolder.addView(((MTPPassportRootAty) root).setBoxTitle("mtp_content_title_bind_account", view.getContext()));

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
        view.findViewById(ResUtil.getId("tv_reg_now")).setOnClickListener(this);
        etAccount = view.findViewById(ResUtil.getId("et_account"));
        etPassword = view.findViewById(ResUtil.getId("et_pwd"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        butBind = view.findViewById(ResUtil.getId("but_bind"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onFragmentResume() {
    }

    @Override
    protected void initEvent() {
        butBind.setOnClickListener(this);
        // Only the account field strips spaces. The password is kept as typed until it is trimmed
        // at click time.
        etAccount.addTextChangedListener(textWatcherNoBlankRule);

    }

    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Typing a space into "abc" after "ab" gives "ab c". Its pieces "ab" and "c" are
            // joined back to "abc", and the cursor goes to start, the offset where the edit began.
            // setText fires this watcher again, but the new text has no space, so it does nothing.
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String str2 = "";
                for (int i = 0; i < str.length; i++) {
                    str2 += str[i];
                }
                etAccount.setText(str2);

                etAccount.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResponse(String url, int statusCode, String response) throws JSONException {
        log.i("network::response,url: " + url + "," + "httpCode:" + statusCode + "," + "response:" + response);
        // Only HTTP 200 is parsed; any other status shows the network failure dialog. A body
        // without "code" makes getInt throw, and that exception propagates as declared.
        if (statusCode == 200) {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            switch (code) {
                // The loader stays up under the success dialog. It is hidden only when innerLogin
                // reports success or failure.
                case 0:
                    // Reports the bind with the account name captured at click time.
                    ZYouSDK._callback.onBind(ZYouSDKCallback.BIND_TO_ACCOUNT, acc);
                    errorHolder.setVisibility(View.INVISIBLE);
                    ((MTPPassportRootAty) root).showMTDialog(getString(ResUtil.getString("tips_common_title")), getString(ResUtil.getString("tips_content_bind_account_success")), getString(ResUtil.getString("tips_common_confirm_sure_but_text")), new Runnable() {
                        @Override
                        public void run() {
                            // The stored GUID is dropped and the user logged out before logging in
                            // again under the newly bound account.
                            MtCore.instance().clearGUID();
                            MtCore.instance().logout(0);
                            // Hashed the same way as in bind, so the login and the saved
                            // credential use the value the server received.
                            final String passwd = Utils.MD5(pwd);
                            MtCore.instance().innerLogin(acc, passwd, ((MTPPassportRootAty) root).getContext(), new Func1<String, Void>() {
                                @Override
                                public Void call(String result) {
                                    loadingDialog.hide();
                                    // Persists the account together with the hashed password, not
                                    // the plain one.
                                    MtCore.instance().saveLoginAccount(((MTPPassportRootAty) root).getContext(), passwd, acc);
                                    return null;
                                }
                            }, new Func1<String, Void>() {
                                @Override
                                public Void call(String s) {
                                    loadingDialog.hide();
                                    return null;
                                }
                            });
                        }
                    });
                    break;
                // These codes and the default branch behave identically: each hides the loader and
                // shows the server's msg text. getString throws if msg is absent.
                case 91002:
                    loadingDialog.hide();
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, json.getString("msg"));
                    break;
                case 91003:
                    loadingDialog.hide();
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, json.getString("msg"));
                    break;
                case 91004:
                    loadingDialog.hide();
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, json.getString("msg"));
                    break;
                default:
                    loadingDialog.hide();
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, json.getString("msg"));
                    break;
            }
        } else {
            loadingDialog.hide();

            log.d("network::connect failure.");
            ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }
    }

    /**
     * Unlike the real-name page, the button is not disabled here; only the loader is shown.
     */
    private void bind(String username, String password) {
        String url = HttpContants.getUrl(HttpContants.BIND_GUEST);
        log.d("onClick::bind_username_reg->url: " + url);

        loadingDialog.show();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            extraJson.put("lk", ((MTPPassportRootAty) root).getUserInfo().getLk());
            extraJson.put("acc", username);
            // The server receives the MD5 hash of the password rather than the typed text.
            extraJson.put("pwd", Utils.MD5(password));
            extraJson.put("pid", ((MTPPassportRootAty) root).getPid());
        } catch (JSONException e) {
            log.d(e);
        }
        String signedUrl = SignMaker.getSignUrl(extraJson, url, 1);
        log.i("network::send " + url);
        // The fragment itself handles the reply in onResponse.
        HttpUtil.get(signedUrl, this);
    }
}
