/*
 * Wraps one Google Play BillingClient kept in static fields. init builds and connects it and
 * stores the OnPurchaseCallBack, and the other methods use that client and callback, so init must
 * run first. serviceConnected follows setup and disconnect events, and getGoodsInfo and
 * launchPurchase check it before querying. Purchase results reach purchasesUpdatedListener, which
 * passes the response code and then success, user cancel or failure to the callback. Prices go to
 * MtCore's GoodsInfoListener, and pending purchases go to MtCore.consume.
 */
package com.mirenix.utils.googlePay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mirenix.zyousdk.common.log.MTPLog;
import com.mirenix.zyousdk.core.MtCore;
import com.mirenix.zyousdk.core.listener.GoodsInfoListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing for the SDK: one BillingClient, its purchase results go to the OnPurchaseCallBack given to init.
 */
public class NativeBillingClientManager {
	private static MTPLog log = MTPLog.getInstance();
	private static BillingClient billingClient;
	private static OnPurchaseCallBack purchaseCallBack;
	/**
	 * False until setup ends with OK, and false again after a disconnect or endConnection; nothing
	 * in this class reconnects.
	 */
	private static boolean serviceConnected = false;

	private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			int code = billingResult.getResponseCode();
			log.d("BillingClient>onPurchasesUpdated, code: " + code + ", " + billingResult.getDebugMessage());
			// responseCode comes first on every update, so the callback sees Play's code even on
			// success.
			purchaseCallBack.responseCode(code);
			// OK with a null purchase list falls through to onPayFailure, as does every code other
			// than OK and USER_CANCELED.
			if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
				purchaseCallBack.onPaySuccess(purchases);
			} else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
				purchaseCallBack.onUserCancel();
			} else {
				purchaseCallBack.onPayFailure();
			}
		}
	};

	/**
	 * Each call replaces the client and the callback. The connection completes asynchronously, so
	 * a call made right after init still finds serviceConnected false.
	 */
	public static void init(Activity activity, OnPurchaseCallBack callBack) {
		purchaseCallBack = callBack;
		billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				serviceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
				log.d("BillingClient>onBillingSetupFinished, code: " + billingResult.getResponseCode());
			}

			@Override
			public void onBillingServiceDisconnected() {
				serviceConnected = false;
				log.d("BillingClient>onBillingServiceDisconnected");
			}
		});
	}

	public static boolean getServiceConnected() {
		return serviceConnected;
	}

	/** Purchases paid but not consumed yet (an earlier run stopped half way): consume them now. */
	public static void queryPurchases(String skuType) {
		// Asks Play's local cache synchronously. On OK every listed purchase goes to
		// MtCore.consume with true, and an empty list does nothing.
		Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			log.d("BillingClient>queryPurchases failure, code: " + result.getResponseCode());
			return;
		}
		for (Purchase purchase : result.getPurchasesList()) {
			MtCore.instance().consume(purchase, true);
		}
	}

	/** Hands the prices of the products asked for to MtCore's GoodsInfoListener. */
	public static void getGoodsInfo(ArrayList<String> productIds) {
		// Returns without calling the listener, so a caller waiting for prices hears nothing while
		// the service is disconnected.
		if (!serviceConnected) {
			log.e("BillingClient>getGoodsInfo: billing service not connected");
			return;
		}
		querySkuDetails(productIds, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				// Insertion order follows skuDetailsList. On failure the listener still gets an
				// empty map. On success only the products Play returned appear, so an unknown id
				// is simply absent.
				Map<String, String> prices = new LinkedHashMap<>();
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
					for (SkuDetails details : skuDetailsList)
						prices.put(details.getSku(), details.getPrice());
				} else {
					log.d("BillingClient>getGoodsInfo failure, code: " + billingResult.getResponseCode());
				}
				GoodsInfoListener listener = MtCore.instance().getGoodsInfoListener();
				if (listener != null)
					listener.onGoodsInfo(prices);
			}
		});
	}

	/** Looks the product up and starts Google Play's billing flow for it; the result comes to the PurchasesUpdatedListener. */
	public static void launchPurchase(final Activity activity, final String productId) {
		// Unlike getGoodsInfo, a missing connection is reported to the callback as onPayFailure,
		// without a responseCode call.
		if (!serviceConnected) {
			log.e("BillingClient>launchPurchase: billing service not connected");
			purchaseCallBack.onPayFailure();
			return;
		}
		ArrayList<String> productIds = new ArrayList<>();
		productIds.add(productId);
		querySkuDetails(productIds, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
						|| skuDetailsList == null || skuDetailsList.isEmpty()) {
					log.e("BillingClient>launchPurchase: product not found: " + productId);
					purchaseCallBack.responseCode(billingResult.getResponseCode());
					purchaseCallBack.onPayFailure();
					return;
				}
				// Only one id was asked for, so the first details entry is that product.
				BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
				BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
				// A launch that starts reports nothing here; its outcome arrives later in
				// purchasesUpdatedListener.
				if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					log.e("BillingClient>launchBillingFlow failure, code: " + launchResult.getResponseCode());
					purchaseCallBack.responseCode(launchResult.getResponseCode());
					purchaseCallBack.onPayFailure();
				}
			}
		});
	}

	public static void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		billingClient.consumeAsync(consumeParams, listener);
	}

	public static void endConnection() {
		// The null check lets this run before init; the ended client stays assigned until init
		// replaces it.
		if (billingClient != null)
			billingClient.endConnection();
		serviceConnected = false;
	}

	private static void querySkuDetails(List<String> productIds, SkuDetailsResponseListener listener) {
		// Every lookup asks for one-time in-app products (INAPP), whatever type queryPurchases is
		// given.
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
		billingClient.querySkuDetailsAsync(params, listener);
	}
}
