// Stand-in for Play Billing's BillingClient: it answers unpaid (every purchase flow is cancelled);
// only a test's own call to makeTestPurchase records an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
	/**
	 * Static, so purchases made by makeTestPurchase stay owned across clients until consumed.
	 */
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private final PurchasesUpdatedListener listener;
	private boolean connected;

	BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		connected = true;
		answer(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> list = new ArrayList<SkuDetails>();
		// Every requested id gets details, known or not.
		for (String sku : params.skus) {
			list.add(new SkuDetails(sku));
		}
		answer(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Always reports a user cancel with a null list, where Play Billing opens its purchase
		// screen.
		answer(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		return new BillingResult(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
		List<Purchase> list = new ArrayList<Purchase>(owned);
		answer(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
				owned.remove(purchase);
				code = BillingResponseCode.OK;
				break;
			}
		}
		BillingResult result = new BillingResult(code);
		answer(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
	}

	public void endConnection() {
		connected = false;
	}

	// For tests only: records an owned, unconsumed purchase of sku, as if the user had paid.
	public static Purchase makeTestPurchase(String sku) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA.TEST-" + UUID.randomUUID());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("purchaseToken", UUID.randomUUID().toString());
			Purchase purchase = new Purchase(json.toString(), "");
			owned.add(purchase);
			return purchase;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// Answers come later on the main thread, as from the Play service; none after endConnection.
	private void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected) {
				r.run();
			}
		});
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
