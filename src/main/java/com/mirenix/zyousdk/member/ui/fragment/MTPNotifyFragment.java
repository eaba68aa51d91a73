/*
 * Shows the outcome of a user-center operation (a result message, a success or failure icon and a
 * title) from the fragment arguments, and decides where the OK button leads. initData reads the
 * arguments both when the view is created and on every resume. It maps the "source" string to an
 * operation code, which picks the title resource name and may set mailBind. The OK handler then
 * reads gamePay and mailBind: a game payment finishes the hosting activity, a mail bind or unbind
 * first refreshes the user's mail address from the server through checkMail, and every other case
 * returns to the main fragment.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class MTPNotifyFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    private RelativeLayout rlTitle;
    private ImageView ivICON;
    private TextView tvResult;
    private Button btnSure;

    /**
     * Set from the "gamePay" argument on each initData; when true, OK closes the whole activity
     * instead of navigating inside it.
     */
    private boolean gamePay;
    /**
     * Cleared only in onFragmentCreate and set by initData for the mail bind and unbind codes, so
     * once true it stays true for this instance and OK runs checkMail.
     */
    private boolean mailBind;

    private void initView(View parent) {
        // Makes the inflated view fill its RelativeLayout parent.
        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        MTPUsercenterRootAty usercenterRootAty = (MTPUsercenterRootAty) root;
        // Title slot that initData empties and refills with a title view built by the activity.
        rlTitle = parent.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        ivICON = parent.findViewById(ResUtil.getId("iv_operate_icon"));
        tvResult = parent.findViewById(ResUtil.getId("tv_operate_result"));
        btnSure = parent.findViewById(ResUtil.getId("but_ok"));

        // componentBackName and componentCloseName are inherited names of the back and close
        // controls in this layout.
        parent.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        parent.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        mailBind = false;
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation or setup throws, the error is shown through HandleException and the
        // activity goes back, returning no view; with no host activity it rethrows as a bare
        // RuntimeException.
        try {
            log.d("onCreateView");

            View rootView = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_notify"), container, false);
            initView(rootView);
            // initView must run first, because initData writes into tvResult, ivICON and rlTitle
            // and initEvent uses btnSure.
            initData();
            initEvent();
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (root == null) {
                throw new RuntimeException();
            }

            HandleException.showWrong(root, ex.toString());
            ((MTPUsercenterRootAty) root).goBack();
            return null;
        }
    }



    @Override
    protected void onFragmentPause() {
        log.d("onPause");
    }

    @Override
    protected void onFragmentResume() {
        // Re-reading the arguments on resume redraws the title, text and icon, and relies on the
        // views bound in onFragmentCreateView.
        initData();
    }

    @Override
    protected void initData() {
        // Stays empty when there are no arguments or the source matches no case; the title slot is
        // then left as it is.
        String titleName = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            gamePay = bundle.getBoolean("gamePay", false);
            String result = bundle.getString("result");
            int operateType = -1;
            String source = bundle.getString("source");
            // Maps the source tag to an operation code; for example "n3" gives 4, which selects
            // the modify-password title. Unlisted sources keep -1, which matches no case below.
            switch (source) {
                case "n1": {
                    operateType = 0;
                }break;
                case "n2": {
                    operateType = 1;
                }break;
                case "n3": {
                    operateType = 4;
                }break;
                case "n4": {
                    operateType = 2;
                }break;
                case "n5": {
                    operateType = 3;
                }break;
                case "n6": {
                    operateType = 5;
                }break;
                case "n7": {
                    operateType = 6;
                }break;
                case "n8": {
                    operateType = 7;
                }break;
            }

            // Codes 0 and 1 share the security-phone title; codes 2 and 3 also mark the flow as a
            // mail change so that OK refreshes the mail address.
            switch (operateType) {
                case 0:
                case 1:{
                    titleName = "mtp_content_title_user_center_modify_security_phone";
                }break;
                case 2:{
                    mailBind = true;
                    titleName = "mtp_content_title_user_center_bind_security_mail";
                }break;
                case 3:{
                    mailBind = true;
                    titleName = "mtp_content_title_user_center_unbind_security_mail";
                }break;
                case 4:{
                    titleName = "mtp_content_title_user_center_modify_pwd";
                }break;
                case 5:{
                    titleName = "mtp_content_title_user_center_pay_success";
                }break;
                case 6:{
                    titleName = "mtp_content_title_user_center_pay_failure";
                }break;
                case 7:{
                    titleName = "mtp_content_title_user_center_auth_realname";
                }
            }
            tvResult.setText(result);
            // A missing "flag" reads as 0, so the success drawable is the default; any nonzero
            // value shows the failure drawable.
            if(bundle.getInt("flag") == 0)
                ivICON.setImageResource(ResUtil.getDrawable("chenggong"));
            else ivICON.setImageResource(ResUtil.getDrawable("shibai"));
        }

        if (!TextUtils.isEmpty(titleName)) {
            // Clearing first keeps repeated initData calls on resume from stacking title views.
            rlTitle.removeAllViews();
            rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle(titleName,((MTPUsercenterRootAty) root).getContext()));
        }
    }

    @Override
    protected void initEvent() {
        btnSure.setOnClickListener(new MTClickListener() {
            @Override
            public void onMTClick(View v) {
                // gamePay is checked before mailBind, and both before the default jump to the main
                // fragment.
                if (gamePay) {
                    if (root == null) {
                        return;
                    }

                    ((MTPUsercenterRootAty) root).finish();
                    return;
                }

                if (mailBind) {
                    checkMail();
                    return;
                }

                if (root == null) {
                    return;
                }

                ((MTPUsercenterRootAty) root).jumpMainFragment();
            }
        });
    }

    /**
     * Fetches the user's current mail address after a bind or unbind, keyed by the user info's lk
     * and uid, and stores it on that user info. The button is disabled while the request is
     * pending; the response handler re-enables it and jumps to the main fragment.
     */
    private void checkMail() {
        String url = HttpContants.getUrl(HttpContants.CHECK_MAIL);
        log.d("onClick::check_mail->url: " + url);
        btnSure.setEnabled(false);
        JSONObject content = new JSONObject();
        try {
            content.put("lk", ((MTPUsercenterRootAty) root). getUserInfo().getLk());
            content.put("uid", ((MTPUsercenterRootAty) root).getUserInfo().getUid());
        } catch (JSONException e) {
            log.d(e);
        }
        // Signs the lk and uid fields into the request URL before it is sent.
        url = SignMaker.getSignUrl(content, url, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpStatusCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpStatusCode + ",response:" + response);
                // Only a 200 body with code 0 updates the mail, trimmed of surrounding whitespace;
                // a 200 with another code changes nothing, while any other status shows the
                // network-failure dialog.
                if (httpStatusCode == 200) {
                    log.d("check_mail->response: " + response);
                    JSONObject data = new JSONObject(response);
                    if (data.getInt("code") == 0) {
                        data = data.getJSONObject("data");
                        ((MTPUsercenterRootAty) root).getUserInfo().setMail(data.getString("realemail").trim());
                    }
                } else {
                    log.d("network::connect failure.");
                    ((MTPUsercenterRootAty) root).showMTDialog("",getString(ResUtil.getString("tips_network_connection_failure")),"",null);
                }

                // Runs after both branches, re-enabling the button and leaving this screen.
                btnSure.setEnabled(true);
                ((MTPUsercenterRootAty) root).jumpMainFragment();
            }
        });
    }



    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if(root == null) return;
            // Acts only while mFragmentStatus equals STATUS_ONRESUME, the same gate the close button uses.
            if(mFragmentStatus != STATUS_ONRESUME) return;

            ((MTPUsercenterRootAty)root).goBack();
        }
    };

    /**
     * Finishes the hosting activity rather than going back one step, under the same root and
     * resumed-state gate as back.
     */
    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if(root == null) return;
            if(mFragmentStatus != STATUS_ONRESUME) return;

            ((MTPUsercenterRootAty)root).finish();
        }
    };

    @Override
    protected void onFragmentClick(View v) {

    }
}
