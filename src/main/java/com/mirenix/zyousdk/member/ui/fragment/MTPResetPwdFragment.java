/*
 * Lets a signed-in player change their password from the user-centre activity.
 * onFragmentCreateView builds the screen, shows the Gulu username and focuses the old-password
 * field. A submit click trims both fields and runs validInput. Only if that passes does submit
 * send the login key and both hashed passwords as a signed GET request. The response handler
 * re-enables the button, then moves to the notify screen, shows the server's message inline, or
 * shows a dialog when the HTTP status is not 200.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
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

/**
 * Modify password: the old password and a new one (6 to 20 characters, not all digits) go to the
 * server; success ends in the notify screen ("n3").
 */
public class MTPResetPwdFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    /**
     * The root activity's shared loading dialog, fetched in onFragmentCreate; shown while the
     * request runs and hidden when the response arrives.
     */
    private Dialog loadingDialog;
    private LinearLayout errorHolder;
    private TextView tvError;
    private TextView tvAccount;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private Button btnSubmit;

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Clicks that arrive while root is null or the status is anything but STATUS_ONRESUME
            // are ignored.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            ((MTPUsercenterRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Close finishes the whole root activity, not just this screen.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            root.finish();
        }
    };

    private void initView(View view) {
        // The inflated view fills its RelativeLayout parent.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout rlTitle = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // The title TextView is built by the root from a string resource name and added to the
        // title area.
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_modify_pwd", view.getContext()));

        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        tvAccount = view.findViewById(ResUtil.getId("tv_user_account"));
        etOldPwd = view.findViewById(ResUtil.getId("et_old_pwd"));
        etNewPwd = view.findViewById(ResUtil.getId("et_new_pwd"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));
        ((MTPUsercenterRootAty) root).focusAndShowInput(etOldPwd);

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // The same dialog object as the root's, so showing or hiding it here changes what the root
        // shows too.
        loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_modify_pwd"), container, false);
            // Touches anywhere on the screen are passed to the root's onTouchEvent; returning
            // false leaves the event unconsumed, so normal handling goes on.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    root.onTouchEvent(event);
                    return false;
                }
            });
            // initView must run first, because initData and initEvent use tvAccount and btnSubmit,
            // which it looks up.
            initView(view);
            initData();
            initEvent();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            // Without a root there is nothing to show the error on or go back in, so a new
            // RuntimeException is thrown.
            if (root == null) {
                throw new RuntimeException();
            }
            // With a root, the error is shown, the stack goes back one step, and null is returned
            // as the view.
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
        return null;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // The shown account name is refreshed every time the screen comes back into view.
        initData();
    }

    @Override
    protected void initData() {
        // getUsername never returns null, because GuluUserInfo stores a null username as an empty
        // string.
        tvAccount.setText(((MTPUsercenterRootAty) root).getGuluUserInfo().getUsername());
    }

    @Override
    protected void initEvent() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View v) {
        if (v.getId() == ResUtil.getId("but_submit")) {
            // Both fields are trimmed, so leading and trailing spaces neither count toward the
            // length check nor reach the server.
            submit(etOldPwd.getText().toString().trim(), etNewPwd.getText().toString().trim());
        }
    }

    /**
     * Checks in a fixed order and reports only the first failure: an empty old password, then a
     * new password outside 6 to 20 characters, then a new password that Utils.isNumeric accepts.
     * An empty new password fails the length check. For example, new "12345" gives the length
     * error, new "123456" gives the all-digits error, and new "abc123" passes.
     */
    private boolean validInput(String oldPwd, String newPwd) {
        String err = null;
        if (TextUtils.isEmpty(oldPwd)) {
            err = "mtp_user_center_modify_pwd_old_empty";
        } else if (newPwd.length() < 6 || newPwd.length() > 20) {
            err = "mtp_user_center_modify_pwd_new_length";
        } else if (Utils.isNumeric(newPwd)) {
            err = "mtp_user_center_modify_pwd_new_all_num";
        }
        if (err != null) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString(err)));
            return false;
        }
        // On success the error row is made INVISIBLE, not GONE, so the layout keeps its space.
        errorHolder.setVisibility(View.INVISIBLE);
        return true;
    }

    private void submit(String oldPwd, String newPwd) {
        if (!validInput(oldPwd, newPwd)) {
            return;
        }
        String url = HttpContants.getUrl(HttpContants.MODIFY_PWD);
        log.d("onClick::modify_pwd->url: " + url);
        // The button stays disabled and the dialog stays shown until onResponse runs, which blocks
        // repeated submits meanwhile.
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            // lk is read from the persisted MTUserInfo; if it was never set, it is sent as an
            // empty string.
            data.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            // passwords travel as their MD5, as at login
            data.put("oldpwd", Utils.MD5(oldPwd));
            data.put("newpwd", Utils.MD5(newPwd));
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever was put
            // so far.
            log.d(e);
        }
        // data, the URL and 1 go to SignMaker.getSignUrl, and the URL it returns is what gets
        // requested; the log lines show the plain URL.
        String signUrl = SignMaker.getSignUrl(data, url, 1);
        log.i("network::send " + url);
        HttpUtil.get(signUrl, new HttpResponseHandler() {
            @Override
            public void onResponse(String responseUrl, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                // The dialog and button are restored first, on every response, before the status
                // is checked.
                loadingDialog.hide();
                btnSubmit.setEnabled(true);
                if (httpCode == 200) {
                    JSONObject json = new JSONObject(response);
                    // A code of 0 opens the notify screen "n3" with the success message; getInt
                    // throws if the reply has no code.
                    if (json.getInt("code") == 0) {
                        ((MTPUsercenterRootAty) root).jumpNotifyFragment("n3", 0,
                                getString(ResUtil.getString("mtp_user_center_notify_modify_pwd_success")));
                    } else {
                        // When the server refuses, focus returns to the old password and the
                        // reply's msg is shown inline; optString gives an empty string if msg is
                        // absent.
                        etOldPwd.requestFocus();
                        ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, json.optString("msg"));
                    }
                } else {
                    // Any status other than 200 shows the generic network-failure dialog, with no
                    // retry.
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
            }
        });
    }
}
