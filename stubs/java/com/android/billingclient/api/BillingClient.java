// Stand-in for Play Billing's BillingClient: connects at once, never takes money (every billing flow ends USER_CANCELED).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	public @interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
	}

	public @interface SkuType {
		String INAPP = "inapp";
	}

	/** The products the host sells, by product id (filled by the host or a test; empty by default). */
	private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
	/** The listener of the client built last: a test delivers a paid purchase through it. */
	private static PurchasesUpdatedListener lastListener;

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** Puts an in-app product into the catalogue, e.g. addProduct("gem_60", "60 gems", "US$0.99"). */
	public static void addProduct(String productId, String title, String price) {
		try {
			JSONObject json = new JSONObject();
			json.put("productId", productId);
			json.put("type", SkuType.INAPP);
			json.put("title", title);
			json.put("price", price);
			catalogue.put(productId, new SkuDetails(json.toString()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Empties the catalogue. */
	public static void clearProducts() {
		catalogue.clear();
	}

	/** The PurchasesUpdatedListener that the project registered on the client it built last (null before any). */
	public static PurchasesUpdatedListener getPurchasesUpdatedListener() {
		return lastListener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			if (listener == null)
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			lastListener = listener;
			return new BillingClient(listener);
		}
	}

	/**
	 * Unlike Play Billing, which binds to the Play service and reports setup later, this stub
	 * marks itself ready and calls onBillingSetupFinished with OK before returning.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		ready = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		if (!ready) {
			post(new Runnable() {
				public void run() {
					responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
				}
			});
			return;
		}
		final List<SkuDetails> found = new ArrayList<>();
		// Details come from the static catalogue filled by addProduct, not from Google Play.
		for (String sku : params.getSkusList()) {
			SkuDetails details = catalogue.get(sku);
			if (details != null && details.getType().equals(params.getSkuType()))
				found.add(details);
		}
		post(new Runnable() {
			public void run() {
				responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready)
			return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
		if (!catalogue.containsKey(params.getSkuDetails().getSku()))
			return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
		// the player never pays here
		post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!ready)
			return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
		// Always an empty list in this stub, whereas Play Billing returns the purchases the user
		// owns.
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
		// Answers OK whenever connected, without consuming anything on Play.
		final BillingResult answer = ready ? result(BillingResponseCode.OK, "")
				: result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
		post(new Runnable() {
			public void run() {
				responseListener.onConsumeResponse(answer, params.getPurchaseToken());
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	private static BillingResult result(int code, String message) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}
}
