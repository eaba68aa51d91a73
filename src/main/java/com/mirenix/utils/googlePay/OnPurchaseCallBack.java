package com.mirenix.utils.googlePay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What NativeBillingClientManager reports of a Google Play purchase.
 */
public interface OnPurchaseCallBack {
	void responseCode(int code);

	void onLoading();

	void onPaySuccess(List<Purchase> list);

	void onPayCancel();

	void onUserCancel();

	void onPayFailure();

	void onPaySuccess();
}
