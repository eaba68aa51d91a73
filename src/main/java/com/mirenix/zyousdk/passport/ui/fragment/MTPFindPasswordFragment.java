/*
 * Runs the first step of password recovery, where the user enters an account name or phone number.
 * A click on Next trims the input, checks it against an account-name pattern or else a phone
 * pattern, and sends a signed GET to check that the account exists. On reply code 0, the returned
 * uid and the entered account go to the root activity's choose-way screen. Otherwise the server's
 * message appears in the inline error area, or a dialog reports a network failure. A text watcher
 * strips spaces from the input as it is typed.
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

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordFragment extends BaseFragment implements HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();

    //-------------------------ComponentStart-------------------------
    private static String account;

    private EditText etAccount;
    private Button butNext;
    private TextView tvError;
    private LinearLayout errorHolder;
    private Pattern pattern;

    //-------------------------ComponentEnd-------------------------

    //-------------------------ProgressStart-------------------------
    private Dialog loadingDialog;
    //-------------------------ProgressEnd-------------------------

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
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

    @Override
    protected void initData() {

    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // The dialog is shown in checkAccountExist and hidden at the end of onResponse.
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        account = "";
        initData();
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View v = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd1"), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void onFragmentResume() {
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentClick(View view) {
        if (view.getId() == ResUtil.getId("but_next")) {
            // Trimmed first, so input made only of spaces is reported as empty.
            account = etAccount.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("tips_login_username_phone_is_empty")));
                return;
            }
            // account name: starts with a letter, 6-18 letters/digits
            pattern = Pattern.compile("^(?![0-9]+$)[A-Za-z][0-9A-Za-z]{5,17}$");
            if (!pattern.matcher(account).matches()) {
                if (TextUtils.isEmpty(account)) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_register_phone_errTxt_rule0")));
                    return;
                }
                // otherwise accept a phone number
                pattern = Pattern.compile("^0?(1)[0-9]{10}$");
                if (pattern.matcher(account).matches()) {
                    checkAccountExist();
                } else {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_passport_find_pwd_account_wrong")));
                }
                // Returning here keeps input that failed the account pattern from also reaching
                // the account check below.
                return;
            }
            checkAccountExist();
        }
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(p);
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(((MTPPassportRootAty) root).setBoxTitle("mtp_content_title_find_pwd", view.getContext()));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
        etAccount = view.findViewById(ResUtil.getId("et_account"));
        butNext = view.findViewById(ResUtil.getId("but_next"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
    }

    @Override
    protected void initEvent() {
        butNext.setOnClickListener(this);
        etAccount.addTextChangedListener(textWatcherNoBlankRule);
    }

    /**
     * Any exception in the try block, such as bad JSON, is reported through HandleException
     * instead of propagating.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
        try {
            if (httpCode == 200) {
                log.d("login->response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") != 0) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, jsonObject.getString("msg"));
                } else {
                    // Clears any earlier error message before moving on.
                    errorHolder.setVisibility(View.INVISIBLE);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String uid = data.getString("uid");
                    ((MTPPassportRootAty) root).jumpFindPasswordChooseWayFragment(account, uid);
                }
            } else {
                log.d("network::connect failure.");
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HandleException.showWrong(root, e.toString());
        }
        // Placed after the try block so the dialog is hidden on every path: success, server error,
        // network failure or exception.
        loadingDialog.hide();
    }

    /**
     * Sends only rid and acc; the uid needed by the next screen comes back in the reply.
     */
    private void checkAccountExist() {
        String CHECK_USER_NAME = HttpContants.getUrl(HttpContants.CHECK_USER_NAME);
        log.d("onClick::check_username->url: " + CHECK_USER_NAME);
        loadingDialog.show();
        JSONObject root = new JSONObject();
        try {
            root.put("rid", ((MTPPassportRootAty) this.root).getUserInfo().getRid());
            root.put("acc", account);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(root, CHECK_USER_NAME, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }

    // strips spaces from the account input
    public TextWatcher textWatcherNoBlankRule = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Split-and-join removes every space; for example, "ab c" splits into "ab" and "c" and
        // becomes "abc".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String str1 = "";
                for (int i = 0; i < str.length; i++) {
                    str1 += str[i];
                }
                // setText fires this watcher again, but the new text has no spaces, so it does not
                // loop.
                etAccount.setText(str1);
                // Puts the cursor back at the position where the edit started.
                etAccount.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
