/*
 * Wraps one BillingClient for in-app items. It connects when built, hands owned and newly bought
 * purchases to a BillingUpdatesListener, and reports consume results back to it. Calls run in
 * order: the connection, then a query of owned items, then initiatePurchaseFlow for new buys,
 * whose outcome comes back through onPurchasesUpdated. The screen consumes each granted purchase
 * with consumeAsync and calls destroy when done.
 */
package net.obdefen.util.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Connects Play Billing and hands purchases to the screen's listener, on the main thread.
 */
public class BillingManager implements PurchasesUpdatedListener {
	/**
	 * Purchases from both the owned-items query and new buys arrive through onPurchasesUpdated, so
	 * the screen can see one purchase more than once until it is consumed.
	 */
	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();
		void onConsumeFinished(String token, int result);
		void onPurchasesUpdated(List<Purchase> purchases);
	}

	private final Activity mActivity;
	private final BillingUpdatesListener mUpdatesListener;
	private final BillingClient mBillingClient;

	public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
		mActivity = activity;
		mUpdatesListener = updatesListener;
		mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		// The ready callback and the owned-items query run only on an OK response; any other
		// response notifies the listener of nothing.
		mBillingClient.startConnection(billingResult -> {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				mUpdatesListener.onBillingClientSetupFinished();
				queryPurchases();
			}
		});
	}

	// Owned purchases not yet consumed are handed over again, so that they get granted.
	private void queryPurchases() {
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				mUpdatesListener.onPurchasesUpdated(purchases);
			}
		});
	}

	public void initiatePurchaseFlow(String skuId, String billingType) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(skuId)).setType(billingType).build();
		// Nothing happens if the lookup fails or finds no details for the id. The launched flow's
		// result arrives in onPurchasesUpdated below, because the client was built with this
		// object as its listener.
		mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
			if (billingResult.getResponseCode() == BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
				BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
				mBillingClient.launchBillingFlow(mActivity, flowParams);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Cancelled or failed buys, and a null list, are dropped without any callback.
		if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
			mUpdatesListener.onPurchasesUpdated(purchases);
		}
	}

	public void consumeAsync(String purchaseToken) {
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
		mBillingClient.consumeAsync(params, (billingResult, token) -> mUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode()));
	}

	public void destroy() {
		mBillingClient.endConnection();
	}
}
