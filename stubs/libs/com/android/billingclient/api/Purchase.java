// Stand-in for Play Billing's Purchase: read from the purchase's JSON, as the real one is.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	/**
	 * Reads only productId; Play Billing also reads a productIds array.
	 */
	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(json.optString("productId"));
		return skus;
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
