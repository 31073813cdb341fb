/*
 * Declares one callback for each response status that AmazonIAPObserver separates. Each callback
 * gets only what that status carries: user and SKU on success, the request ID on failure.
 */
package com.drasano.wonderland.AmazonBilling;

import com.amazon.inapp.purchasing.Item;

import java.util.Map;
import java.util.Set;

/**
 * What AmazonIAPObserver makes of each Amazon Appstore response, one callback for each status.
 */
public interface AmazonIAPObserverListener {

	/**
	 * userChanged is true when this ID differs from the last successful one seen by the same
	 * observer, which includes the first success.
	 */
	void onGetUserIdResponseSuccessful(String userId, boolean userChanged);

	void onGetUserIdResponseFailed(String requestId);

	void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);

	void onItemDataResponseSuccessful(Map<String, Item> itemData);

	void onItemDataResponseFailed(String requestId);

	void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

	/**
	 * sku comes from the receipt, so it is null when the response carries no receipt.
	 */
	void onPurchaseResponseAlreadyEntitled(String userId, String sku);

	void onPurchaseResponseInvalidSKU(String userId, String sku);

	void onPurchaseResponseFailed(String requestId, String sku);

	void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);

	void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku);

	void onPurchaseUpdatesResponseFailed(String requestId);
}
