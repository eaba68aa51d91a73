/*
 * Runs the second step of password recovery, where the user picks whether to reset by mail or by
 * phone. initData shows the shared loading dialog and sends two signed GET requests one after the
 * other without waiting: this class handles the mail reply and an anonymous handler handles the
 * phone reply. Each reply bumps the static counter, records whether its way is usable, appends the
 * returned contact to its button label, and calls checkEnd. Only the second reply hides the dialog
 * and decides whether to show the "no way available" tip. Clicks then either forward account and
 * contact data to the root activity or show a tip dialog.
 */
package com.mirenix.zyousdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.SignMaker;
import com.mirenix.zyousdk.common.config.HttpContants;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.passport.ui.MTPPassportRootAty;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordChooseWayFragment extends BaseFragment implements HttpResponseHandler {
    private MTPLog log = MTPLog.getInstance();

    //-------------------------ComponentStart-------------------------
    private static String uid;
    private static String account;
    private static String phoneNum;
    private static String realPhone;
    private static String mail;
    // number of finished checks (mail and phone)
    private static int checkedItem;
    /**
     * Written by each reply handler (cleared on HTTP 200, set otherwise) and read by checkEnd once
     * both replies are in.
     */
    private boolean hasError;

    private LinearLayout linTips;
    private LinearLayout butByMail;
    private LinearLayout butByPhone;

    /**
     * Both flags stay false until a reply with code 0 sets them, so a way counts as unavailable
     * while its check is pending or has failed.
     */
    private boolean canUseMailFind;
    private boolean canUsePhoneFind;
    private TextView tvByMail;
    private TextView tvByPhone;

    //-------------------------ComponentEnd-------------------------

    //-------------------------ProgressStart-------------------------
    private Dialog loadingDialog;
    //-------------------------ProgressEnd-------------------------

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // The root activity may already be gone when a queued click arrives, so the cast below
            // would fail.
            if (root == null) {
                return;
            }
            ((MTPPassportRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Marks the close as user-initiated on the root activity before finishing it.
            if (root == null) {
                return;
            }
            ((MTPPassportRootAty) root).setUserClose(true);
            root.finish();
        }
    };

    @Override
    protected void initData() {
        // Shown before either request is sent and hidden only in checkEnd after both replies.
        loadingDialog.show();
        Bundle arguments = getArguments();
        // With no arguments, uid and account keep the empty strings set in onFragmentCreate, and
        // both checks are sent with empty values.
        if (arguments != null) {
            uid = arguments.getString("uid");
            account = arguments.getString("account");
            log.i("find_password_choose_way::uid->" + uid + ", account->" + account);
        }
        // Both requests are in flight together and their replies can arrive in either order, which
        // is why checkEnd counts replies instead of relying on order.
        checkMailWay();
        checkPhoneWay();
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        // The dialog is fetched here so it exists before initData shows it during
        // onFragmentCreateView.
        loadingDialog = ((MTPPassportRootAty) root).getHugDialogObj();
        uid = "";
        account = "";
        phoneNum = "";
        realPhone = "";
        mail = "";
        checkedItem = 0;
        hasError = false;
    }

    /**
     * initView must run before initData because the replies write into tvByMail, tvByPhone and
     * linTips, which must already be bound.
     */
    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log.d("onCreateView");
        View v = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd2"), container, false);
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
        if (view.getId() == ResUtil.getId("ll_find_by_mail")) {
            log.i("canUseMailFind: " + canUseMailFind);
            // A false flag covers both a server refusal and a check that never succeeded, and both
            // cases show the same tip.
            if (canUseMailFind) {
                ((MTPPassportRootAty) root).jumpFindPasswordByMailFragment(account, mail);
            } else {
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_content_no_bind_mail_try_other_way")), "", null);
            }
        } else if (view.getId() == ResUtil.getId("ll_find_by_phone")) {
            log.i("canUsePhoneFind: " + canUsePhoneFind);
            // Forwards both the displayed phone and the full phone number returned by the server.
            if (canUsePhoneFind) {
                ((MTPPassportRootAty) root).jumpFindPasswordByPhoneFragment(account, phoneNum, realPhone);
            } else {
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_content_no_bind_phone_try_other_way")), "", null);
            }
        }
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Makes the inflated layout fill its RelativeLayout parent.
        view.setLayoutParams(p);
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName))).addView(((MTPPassportRootAty) root).setBoxTitle("mtp_content_title_find_pwd", view.getContext()));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
        // linTips stays as the layout defines it until checkEnd finds that neither way is usable.
        linTips = view.findViewById(ResUtil.getId("lin_unbind_tips"));
        butByMail = view.findViewById(ResUtil.getId("ll_find_by_mail"));
        butByPhone = view.findViewById(ResUtil.getId("ll_find_by_phone"));
        tvByMail = view.findViewById(ResUtil.getId("tv_find_by_mail"));
        tvByPhone = view.findViewById(ResUtil.getId("tv_find_by_phone"));
    }

    @Override
    protected void initEvent() {
        butByMail.setOnClickListener(this);
        butByPhone.setOnClickListener(this);
    }

    /**
     * Handles only the mail check; the phone check uses its own anonymous handler, so this method
     * never sees the phone reply.
     */
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
        // Counted before the status or body is examined, so a non-200 reply still counts toward
        // the two replies checkEnd waits for.
        checkedItem++;
        if (httpCode == 200) {
            hasError = false;
            log.d("checkMailWay->response: " + response);
            JSONObject jsonObject = new JSONObject(response);
            // Code 0 marks the mail way as usable even when the returned email is empty; the label
            // is only extended when it is not.
            if (jsonObject.getInt("code") == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                mail = data.getString("email");
                data.getString("realemail");
                if (!TextUtils.isEmpty(mail)) {
                    String str = tvByMail.getText().toString().trim();
                    // For example, a label of "By mail" with mail "a***@x.com" becomes "By mail"
                    // on one line and the address on the next.
                    tvByMail.setText(str + "\n" + mail);
                }
                canUseMailFind = true;
            } else {
                canUseMailFind = false;
            }
        } else {
            log.d("network::connect failure.");
            hasError = true;
        }
        checkEnd();
    }

    private void checkMailWay() {
        String CHECK_MAIL = HttpContants.getUrl(HttpContants.CHECK_MAIL);
        log.d("onClick::check_mail->url: " + CHECK_MAIL);
        // This local JSONObject shadows the inherited root field, so the activity is reached
        // through this.root below.
        JSONObject root = new JSONObject();
        try {
            root.put("rid", ((MTPPassportRootAty) this.root).getUserInfo().getRid());
            root.put("acc", account);
            root.put("uid", uid);
        } catch (JSONException e) {
            log.d(e);
        }
        // The signed URL carries rid, acc and uid; the reply is delivered to this class's
        // onResponse.
        String url = SignMaker.getSignUrl(root, CHECK_MAIL, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, this);
    }

    private void checkPhoneWay() {
        String CHECK_PHONE = HttpContants.getUrl(HttpContants.CHECK_PHONE);
        log.d("onClick::check_phone->url: " + CHECK_PHONE);
        JSONObject root = new JSONObject();
        try {
            root.put("rid", ((MTPPassportRootAty) this.root).getUserInfo().getRid());
            root.put("acc", account);
            root.put("uid", uid);
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(root, CHECK_PHONE, 1);
        log.i("network::send " + url);
        // A separate handler is needed because the class's own onResponse is already used for the
        // mail reply.
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                checkedItem++;
                if (httpCode == 200) {
                    hasError = false;
                    log.d("checkPhoneWay->response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // fullphone is kept as realPhone for the phone flow, while phone is the
                        // value shown on the label.
                        realPhone = data.getString("fullphone");
                        phoneNum = data.getString("phone");
                        if (!TextUtils.isEmpty(phoneNum)) {
                            String str = tvByPhone.getText().toString().trim();
                            tvByPhone.setText(str + "\n" + phoneNum);
                        }
                        canUsePhoneFind = true;
                    } else {
                        canUsePhoneFind = false;
                    }
                } else {
                    log.d("network::connect failure.");
                    hasError = true;
                }
                checkEnd();

            }
        });
    }

    /**
     * Called after every reply but acts only on the second; for example, the first reply leaves
     * the count at 1 and does nothing, and the second makes it 2 and hides the dialog.
     */
    private void checkEnd() {
        log.i("checksum: " + checkedItem);
        if (checkedItem == 2) {
            if (hasError) {
                ((MTPPassportRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
            loadingDialog.hide();
            // The tip appears only when both checks ended without a usable way.
            if (!canUseMailFind && !canUsePhoneFind) {
                linTips.setVisibility(View.VISIBLE);
            }
        }
    }
}
