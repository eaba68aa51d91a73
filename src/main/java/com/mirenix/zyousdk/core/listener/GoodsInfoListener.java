package com.mirenix.zyousdk.core.listener;

import java.util.Map;

/**
 * Set by the game through ZYouSDK.getGoodsPrice: receives the store prices of the products asked for.
 */
public interface GoodsInfoListener {
	/** @param prices product id -> price as the store shows it (only the products the store knows) */
	void onGoodsInfo(Map<String, String> prices);
}
