// Stand-in for Play Billing's SkuDetailsParams: the product ids and type to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private List<String> skusList;
	private String skuType;

	public static Builder newBuilder() {
		return new Builder();
	}

	List<String> getSkusList() {
		return skusList;
	}

	String getSkuType() {
		return skuType;
	}

	public static class Builder {
		private List<String> skusList = new ArrayList<>();
		private String skuType;

		public Builder setSkusList(List<String> skusList) {
			this.skusList = new ArrayList<>(skusList);
			return this;
		}

		public Builder setType(String skuType) {
			this.skuType = skuType;
			return this;
		}

		/**
		 * This build accepts a null type or list, where Play Billing's builder throws
		 * IllegalArgumentException.
		 */
		public SkuDetailsParams build() {
			SkuDetailsParams params = new SkuDetailsParams();
			params.skusList = skusList;
			params.skuType = skuType;
			return params;
		}
	}
}
