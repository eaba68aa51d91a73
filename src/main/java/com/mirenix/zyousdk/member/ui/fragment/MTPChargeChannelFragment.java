/*
 * Shows one order and starts a Google Play purchase for it. onFragmentCreate reads the order from
 * the fragment arguments into an MtPayInfo, and onFragmentCreateView inflates the layout and fills
 * in the product name and price. A tap on the Google Pay button stores the order and a final
 * amount on the MtCore singleton, registers purchaseCallBack there and launches the billing flow
 * for the product id. purchaseCallBack then shows and hides the loading dialog. On cancel, failure
 * or success it passes the matching result code, with the gamePay flag, to setPaymentCallback on
 * the root activity.
 */
package com.mirenix.zyousdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.mirenix.utils.HandleException;
import com.mirenix.utils.MTClickListener;
import com.mirenix.utils.googlePay.NativeBillingClientManager;
import com.mirenix.utils.googlePay.OnPurchaseCallBack;
import com.mirenix.zyousdk.common.ResUtil;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.common.ui.BaseFragment;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.interfaces.ZYouSDKCallback;
import com.mirenix.zyousdk.member.ui.MTPUsercenterRootAty;
import com.mirenix.zyousdk.model.MtConfig;
import com.mirenix.zyousdk.model.MtPayInfo;

import java.util.List;

/**
 * The order (product and price) and the Google Play button. A tap hands the order to MtCore and
 * starts the purchase; MtCore's purchase path (recharge, consume, notify) reports back through
 * the listener set here. "source" 1 is a purchase the game asked for (ZYouSDK.pay): its result
 * goes to the game's onBuy.
 */
public class MTPChargeChannelFragment extends BaseFragment {
    private MTPLog log = MTPLog.getInstance();

    /**
     * Taken from the root activity in onFragmentCreate. Here it is shown by onLoading and hidden
     * by the cancel, failure and success callbacks.
     */
    private Dialog loadingDialog;
    private TextView tvProductName;
    private TextView tvAmount;
    private View btnGooglePay;

    /**
     * True only when the "source" argument is 1. It goes with each result code to
     * setPaymentCallback.
     */
    private boolean gamePay;
    /**
     * Read with getDouble, so a missing key gives 0. A value of zero or less makes the tap use the
     * item price instead.
     */
    private double amount;
    private MtPayInfo payInfo;

    /**
     * Back and close ignore a tap unless root is set and mFragmentStatus equals STATUS_ONRESUME.
     */
    private MTClickListener onBackEvt = new MTClickListener() {
        @Override
        public void onMTClick(View v) {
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

    /**
     * Registered with MtCore when the button is tapped. The cancel, failure and success callbacks
     * each hide the dialog before reporting, while responseCode only logs the code.
     */
    private OnPurchaseCallBack purchaseCallBack = new OnPurchaseCallBack() {
        @Override
        public void responseCode(int code) {
            log.d("pay responseCode: " + code);
        }

        @Override
        public void onLoading() {
            loadingDialog.show();
        }

        @Override
        public void onPaySuccess(List<Purchase> list) {
        }

        @Override
        public void onPayCancel() {
            // A cancel reports PAY_CANCEL but opens no notify screen, unlike failure and success.
            loadingDialog.hide();
            ((MTPUsercenterRootAty) root).setPaymentCallback(gamePay, ZYouSDKCallback.PAY_CANCEL);
        }

        @Override
        public void onUserCancel() {
        }

        @Override
        public void onPayFailure() {
            loadingDialog.hide();
            ((MTPUsercenterRootAty) root).setPaymentCallback(gamePay, ZYouSDKCallback.PAY_FAILURE);
            ((MTPUsercenterRootAty) root).jumpNotifyFragment("n7", 1, getString(ResUtil.getString("mtp_user_center_notify_pay_failure")));
        }

        @Override
        public void onPaySuccess() {
            loadingDialog.hide();
            ((MTPUsercenterRootAty) root).setPaymentCallback(gamePay, ZYouSDKCallback.PAY_SUCCESS);
            ((MTPUsercenterRootAty) root).jumpNotifyFragment("n6", 0, getString(ResUtil.getString("mtp_user_center_notify_pay_success")));
        }
    };

    /**
     * Adds the title to the title container and wires back and close. It must run before initData
     * and initEvent, which use the views it stores.
     */
    private void initView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout rlTitle = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        rlTitle.addView(((MTPUsercenterRootAty) root).setBoxTitle("mtp_content_title_user_center_charge_channel", view.getContext()));
        tvProductName = view.findViewById(ResUtil.getId("tv_product_name"));
        tvAmount = view.findViewById(ResUtil.getId("tv_order_amount"));
        btnGooglePay = view.findViewById(ResUtil.getId("but_google_pay"));
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        log.d("onCreate");
        loadingDialog = ((MTPUsercenterRootAty) root).getHugDialogObj();
        Bundle args = getArguments();
        // Any value other than 1, including a missing key (getInt gives 0), makes this a purchase
        // the game did not ask for.
        gamePay = args.getInt("source") == 1;
        amount = args.getDouble("amount");
        // Price is read with getInt, so the caller must put it as an int. A key stored under
        // another type reads as 0.
        payInfo = new MtPayInfo().setServerName(args.getString("serverName")).setProductId(args.getString("productId"))
                .setProductName(args.getString("productName")).setTradeNo(args.getString("tradeNo"))
                .setExtra(args.getString("para")).setNotifyUrl(args.getString("notifyUrl")).setPrice(args.getInt("price"));
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs initView, initData and initEvent in that order. Any exception is shown through
        // HandleException, the screen is popped, and null is returned.
        try {
            log.d("onCreateView");
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_charge_channel"), container, false);
            initView(view);
            initData();
            initEvent();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            if (root == null) {
                // With no activity to show the error on, the failure is thrown instead.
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

    @Override
    protected void initData() {
        tvProductName.setText(payInfo.getProductName());
        // Shows the int price from the arguments, not the amount field. For example, price 30
        // shows as "30".
        tvAmount.setText(String.valueOf(payInfo.getPrice()));
    }

    @Override
    protected void initEvent() {
        btnGooglePay.setOnClickListener(this);
    }

    @Override
    protected void onFragmentClick(View v) {
        // The fragment is the listener set in initEvent, and only the Google Pay button is
        // handled.
        if (v == btnGooglePay) {
            log.i("google pay: " + payInfo.getProductId());
            // Global flag on MtConfig marking a purchase in progress, set before the billing flow
            // starts.
            MtConfig.isPaying = true;
            // The order, the amount and the listener are placed on MtCore before launchPurchase,
            // so its purchase path has them when Google Play answers.
            MtCore.instance().payInfo = payInfo;
            // the game's price when it asked for the purchase, else the amount of the chosen item
            MtCore.instance().finalAmount = amount > 0 ? amount : payInfo.getPrice();
            MtCore.instance().setPurchaseListener(purchaseCallBack);
            // The result is not returned here. It arrives later through purchaseCallBack, by way
            // of MtCore.
            NativeBillingClientManager.launchPurchase(root, payInfo.getProductId());
        }
    }
}
