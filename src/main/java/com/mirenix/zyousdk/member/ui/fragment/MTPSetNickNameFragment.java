/*
 * Collects a nickname and sends it, with the login key, as a signed GET request. The device only
 * checks that the trimmed name is not empty; the server's code decides the rest. On success the
 * name is written into the root's GuluUserInfo. The G ring is opened when the jump2G argument was
 * true, and then the whole activity finishes.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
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

import com.mirenix.utils.HandleException;
import com.mirenix.utils.HttpResponseHandler;
import com.mirenix.utils.HttpUtil;
import com.mirenix.utils.MTClickListener;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the player's Gulu nickname on the server, then closes; with "jump2G" it goes on to the G
 * ring.
 */
public class MTPSetNickNameFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    private Dialog loadingDialog;
    private LinearLayout errorHolder;
    private TextView tvError;
    private EditText etNickName;
    private Button btnSubmit;
    /**
     * Read once from the arguments in onFragmentCreate.
     */
    private boolean jump2G;

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Clicks that arrive while root is null or the fragment is not in STATUS_ONRESUME are
            // ignored.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            root.finish();
        }
    };

    private void initView(View view) {
        // The inflated view fills its RelativeLayout parent.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout rlTitle = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_set_nickname", view.getContext()));
        errorHolder = view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = view.findViewById(ResUtil.getId("tv_error_tips"));
        etNickName = view.findViewById(ResUtil.getId("et_nick_name"));
        btnSubmit = view.findViewById(ResUtil.getId("but_submit"));
        // the first screen of its root: nothing to go back to
        view.findViewById(ResUtil.getId(componentBackName)).setVisibility(View.INVISIBLE);
        // Close finishes the activity, and with it every screen it holds.
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
        // False when there are no arguments or the key is missing, since getBoolean defaults to
        // false.
        jump2G = getArguments() != null && getArguments().getBoolean("jump2G");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_set_nickname"), container, false);
            initView(view);
            initData();
            initEvent();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            // Without a root a new RuntimeException is thrown; with one, the error is shown, the
            // stack goes back and null is returned as the view.
            if (root == null) {
                throw new RuntimeException();
            }
            HandleException.showWrong(root, e.toString());
            ((MTPUsercenterRootAty) root).goBack();
        }
        return null;
    }

    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    /**
     * Nothing is refreshed on resume, so the field keeps what the player typed.
     */
    @Override
    protected void onFragmentResume() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View v) {
        // The click is matched by identity with the stored button rather than by resource id.
        if (v == btnSubmit) {
            submit(etNickName.getText().toString().trim());
        }
    }

    /**
     * nickname is final because the response handler reads it to update GuluUserInfo.
     */
    private void submit(final String nickname) {
        // Only emptiness after trimming is checked; length and characters are left to the server.
        if (TextUtils.isEmpty(nickname)) {
            ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_nickname_empty")));
            return;
        }
        // A previous error is hidden before the request starts.
        errorHolder.setVisibility(View.INVISIBLE);
        String url = HttpContants.getUrl(HttpContants.SET_NICKNAME);
        log.d("onClick::set_nickname->url: " + url);
        // The button stays disabled and the dialog stays shown until the response arrives.
        btnSubmit.setEnabled(false);
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            data.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            // The name is sent trimmed but otherwise as typed.
            data.put("nickname", nickname);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent.
            log.d(e);
        }
        HttpUtil.get(SignMaker.getSignUrl(data, url, 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String responseUrl, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                // The dialog and button are restored on every response, before anything else.
                loadingDialog.hide();
                btnSubmit.setEnabled(true);
                // A status other than 200 shows the network-failure dialog and changes nothing
                // locally.
                if (httpCode != 200) {
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    return;
                }
                JSONObject json = new JSONObject(response);
                // A non-zero code shows the server's msg inline and keeps the screen open for
                // another try.
                if (json.getInt("code") != 0) {
                    ((MTPUsercenterRootAty) root).showError(errorHolder, tvError, json.optString("msg"));
                    return;
                }
                ((MTPUsercenterRootAty) root).getGuluUserInfo().setNickName(nickname);
                // With jump2G, the G ring is opened before finishing; any exception from it is
                // logged, so the activity still finishes.
                if (jump2G) {
                    try {
                        MtCore.instance().jump2GRing(root, null, null, null, false);
                    } catch (Exception e) {
                        log.e(e);
                    }
                }
                // Every successful reply ends the activity, whether or not the G ring was opened.
                root.finish();
            }
        });
    }
}
