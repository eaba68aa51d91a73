/*
 * Builds the register screen and reads an optional bind flag from the arguments. The flag picks
 * the title and shows the link to the bind-account screen. A phone register form is nested inside
 * through the child fragment manager. The public bind method sends the new account together with
 * the current guest's rid and lk to the BIND_GUEST endpoint. On success it tells the game through
 * onBind, and once the success dialog is closed it switches the session from the guest to the new
 * account.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register screen: hosts MTPPhoneRegFragment. With the "bind" argument the new account takes over
 * the guest (BIND_GUEST), and binding to an existing account (MTPBindAccountFragment) is offered.
 */
public class MTPRegisterFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();
    private Dialog loadingDialog;
    /**
     * false when the arguments are missing or have no bind key.
     */
    private boolean bind;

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
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        Bundle arguments = getArguments();
        bind = arguments != null && arguments.getBoolean("bind");
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_reg"), container, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName)))
                .addView(((MTPPassportRootAty) root).setBoxTitle(bind ? "mtp_content_title_account_upgrade" : "mtp_content_title_register", view.getContext()));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        TextView tvBindAccount = view.findViewById(ResUtil.getId("tv_bind_account"));
        // The link is shown only when binding. Its click reaches onFragmentClick, which opens the
        // bind-account screen.
        tvBindAccount.setVisibility(bind ? View.VISIBLE : View.GONE);
        tvBindAccount.setOnClickListener(this);

        // replace puts a new phone form into fl_reg_content on each onFragmentCreateView, removing
        // any fragment it already holds. commitAllowingStateLoss lets the commit run even after
        // the state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(ResUtil.getId("fl_reg_content"), new MTPPhoneRegFragment())
                .commitAllowingStateLoss();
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
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onFragmentClick(View v) {
        if (v.getId() == ResUtil.getId("tv_bind_account")) {
            ((MTPPassportRootAty) root).jumpBindAccountFragment();
        }
    }

    /**
     * 是否为游客绑定注册
     */
    public boolean getBindStatus() {
        return bind;
    }

    /**
     * 将当前游客绑定到刚注册的账号，成功后以该账号登录
     */
    public void bind(final String account, final String password, final LinearLayout errorHolder, final TextView tvError) {
        String url = HttpContants.getUrl(HttpContants.BIND_GUEST);
        log.d("bind_guest->url: " + url);
        loadingDialog.show();
        // The password is hashed once. The bind request, the login and the saved account all use
        // this same digest.
        final String encodePwd = Utils.MD5(password);
        JSONObject json = new JSONObject();
        try {
            // rid and lk come from the root activity's current user and identify the guest being
            // bound.
            json.put("rid", ((MTPPassportRootAty) root).getUserInfo().getRid());
            json.put("lk", ((MTPPassportRootAty) root).getUserInfo().getLk());
            json.put("acc", account);
            json.put("pwd", encodePwd);
            json.put("pid", ((MTPPassportRootAty) root).getPid());
        } catch (JSONException e) {
            log.d(e);
        }
        log.i("network::send " + url);
        HttpUtil.get(SignMaker.getSignUrl(json, url, 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String u, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                loadingDialog.hide();
                // An HTTP failure shows the network dialog and stops here, without touching the
                // error area.
                if (httpCode != 200) {
                    ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    return;
                }
                JSONObject resp = new JSONObject(response);
                // A nonzero code shows the server's msg in the caller's error area.
                if (resp.getInt("code") != 0) {
                    ((MTPPassportRootAty) root).showError(errorHolder, tvError, resp.optString("msg"));
                    return;
                }
                errorHolder.setVisibility(View.INVISIBLE);
                // The game hears of the bind before the dialog appears, so it is told even if the
                // dialog is never closed.
                ZYouSDK._callback.onBind(ZYouSDKCallback.BIND_REG_PHONE, account);
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_content_bind_account_success")), "", new Runnable() {
                    @Override
                    public void run() {
                        // Runs in this order: the guest id is cleared, the guest is logged out
                        // (logout(0)), then innerLogin logs in with the new account's name and
                        // password digest.
                        MtCore.instance().clearGUID();
                        MtCore.instance().logout(0);
                        MtCore.instance().innerLogin(account, encodePwd, ((MTPPassportRootAty) root).getContext(), new Func1<String, Void>() {
                            @Override
                            public Void call(String s) {
                                // The account is saved only in innerLogin's success callback. The
                                // failure callback is null, so nothing is saved when the login
                                // fails.
                                MtCore.instance().saveLoginAccount(((MTPPassportRootAty) root).getContext(), encodePwd, account);
                                return null;
                            }
                        }, null);
                    }
                });
            }
        });
    }
}
