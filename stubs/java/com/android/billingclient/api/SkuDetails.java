// Stand-in for Play Billing's SkuDetails: a product of the catalogue, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String originalJson;
	private final JSONObject parsedJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		originalJson = jsonSkuDetails;
		parsedJson = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return parsedJson.optString("productId");
	}

	public String getType() {
		return parsedJson.optString("type");
	}

	public String getPrice() {
		return parsedJson.optString("price");
	}

	@Override
	public String toString() {
		return "SkuDetails: " + originalJson;
	}
}
