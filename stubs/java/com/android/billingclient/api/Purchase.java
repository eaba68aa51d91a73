// Stand-in for Play Billing's Purchase: a purchase read from its original JSON and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject parsedJson;

	/** e.g. new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseToken\":\"t1\"}", "sig") */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.parsedJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return parsedJson.optString("orderId");
	}

	public String getSku() {
		return parsedJson.optString("productId");
	}

	public String getPurchaseToken() {
		// Prefers purchaseToken over token; Play Billing prefers token when both are present.
		return parsedJson.optString("purchaseToken", parsedJson.optString("token"));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchaseList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
			this.billingResult = billingResult;
			this.purchaseList = purchaseList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchaseList;
		}
	}
}
