/*
 * Fetches the signed-in account's orders from the billing server and lists them. When the view is
 * built, initData sends a signed GET to the CONSUME_RECORD billing URL with the user's lk and rid,
 * and shows the loading dialog. The handler hides the dialog and shows an HTTP or server error in
 * a message dialog. Otherwise it clears llRecords and adds one inflated row per order with its
 * name, amount and time. tvNoRecord is switched only after a successful response: it is visible
 * when the list is empty and gone otherwise.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consume records: the account's orders as the billing server lists them, one row each, or a
 * line that says there are none.
 */
public class MTPConsumeRecordFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    private Dialog loadingDialog;
    private LinearLayout llRecords;
    /**
     * Left at its layout visibility until a successful response arrives, so after an error it
     * keeps that state.
     */
    private TextView tvNoRecord;

    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            // Ignored unless root is set and mFragmentStatus equals STATUS_ONRESUME.
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            ((MTPUsercenterRootAty) root).goBack();
        }
    };

    private MTClickListener onCloseEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
            if (root == null || mFragmentStatus != STATUS_ONRESUME) return;
            root.finish();
        }
    };

    private void initView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout rlTitle = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_consume_record", view.getContext()));
        llRecords = view.findViewById(ResUtil.getId("ll_consume_record"));
        tvNoRecord = view.findViewById(ResUtil.getId("tv_no_record"));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs first because initData writes into llRecords and tvNoRecord. Any exception
        // shows a message and pops the screen.
        try {
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_consume_record"), container, false);
            initView(view);
            initData();
            initEvent();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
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

    @Override
    protected void onFragmentResume() {
    }

    /**
     * Asks the billing server for the account's orders once per created view.
     */
    @Override
    protected void initData() {
        String url = HttpContants.getBillingUrl(HttpContants.CONSUME_RECORD);
        log.d("consume_record->url: " + url);
        // The handler hides this before any check, so every outcome clears it.
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            data.put("lk", ((MTPUsercenterRootAty) root).getUserInfo().getLk());
            // A JSONException is only logged, and the request is still sent.
            data.put("rid", ((MTPUsercenterRootAty) root).getUserInfo().getRid());
        } catch (JSONException e) {
            log.d(e);
        }
        HttpUtil.get(SignMaker.getSignUrl(data, url, 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String responseUrl, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                loadingDialog.hide();
                // On a non-200 status the body is not parsed and the current rows stay as they
                // are.
                if (httpCode != 200) {
                    ((MTPUsercenterRootAty) root).showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    return;
                }
                JSONObject json = new JSONObject(response);
                // A non-zero code shows the server's "msg" text, and the list is left untouched.
                if (json.getInt("code") != 0) {
                    ((MTPUsercenterRootAty) root).showMTDialog("", json.optString("msg"), "", null);
                    return;
                }
                JSONArray orders = json.getJSONArray("data");
                // Cleared before refilling, so rows from an earlier response are not kept.
                llRecords.removeAllViews();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // Inflated against llRecords for layout params and attached only by addView.
                    // Missing fields show as empty text through optString.
                    View row = LayoutInflater.from(root).inflate(ResUtil.getLayout("mtp_usercenter_item_consume_record"), llRecords, false);
                    ((TextView) row.findViewById(ResUtil.getId("tv_record_name"))).setText(order.optString("pname"));
                    ((TextView) row.findViewById(ResUtil.getId("tv_record_amount"))).setText(order.optString("amount"));
                    ((TextView) row.findViewById(ResUtil.getId("tv_record_time"))).setText(order.optString("time"));
                    llRecords.addView(row);
                }
                // For example, three orders give three rows and hide tvNoRecord. Zero orders leave
                // llRecords empty and show it.
                tvNoRecord.setVisibility(orders.length() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onFragmentClick(View v) {
    }
}
