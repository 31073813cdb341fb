/*
 * Handles the Amazon Appstore's answers to user ID, item data, purchase and purchase updates
 * requests. Each answer is sorted by its status into one AmazonIAPObserverListener call. A
 * successful user ID answer also starts a purchase updates request. A successful purchase first
 * updates the stored request and its SKU count, then reports to the listener. PurchaseDataStorage
 * keeps request records and SKU counts in one private SharedPreferences file, under keys built
 * from the request ID or SKU. setListener must be called before any answer arrives, and each
 * purchase request must be stored with newPurchaseData before its answer.
 */
package com.drasano.wonderland.AmazonBilling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns each Amazon Appstore response into the AmazonIAPObserverListener call for its status, and
 * keeps the state of each purchase request in PurchaseDataStorage.
 */
public class AmazonIAPObserver extends BasePurchasingObserver {

	static final String TAG = "AmazonIAPObserver";

	/**
	 * The caller passes in this storage and may keep its own reference to it, so both read and
	 * write the same records.
	 */
	private final PurchaseDataStorage purchaseDataStorage;
	/**
	 * Must be set before any response arrives, since every handler calls it without a null check.
	 */
	private AmazonIAPObserverListener listener;
	/**
	 * Held only in memory by this observer, so a new observer treats its first successful user ID
	 * as a change.
	 */
	private String currentUserId = null;

	public AmazonIAPObserver(final Activity activity, final PurchaseDataStorage purchaseDataStorage) {
		super(activity);
		this.purchaseDataStorage = purchaseDataStorage;
	}

	public void setListener(final AmazonIAPObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse response) {
		Log.i(TAG, "onGetUserIdResponse: " + response.getUserIdRequestStatus());
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			final String userId = response.getUserId();
			// currentUserId starts as null, so the first success gives userChanged true; a second
			// success with the same ID gives false.
			final boolean userChanged = !userId.equals(currentUserId);
			currentUserId = userId;
			listener.onGetUserIdResponseSuccessful(userId, userChanged);
			// Runs after the listener hears of the user, and asks for every receipt from the
			// start; the answer comes back through onPurchaseUpdatesResponse.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		} else {
			listener.onGetUserIdResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse response) {
		Log.i(TAG, "onItemDataResponse: " + response.getItemDataRequestStatus());
		// SUCCESSFUL_WITH_UNAVAILABLE_SKUS hands the listener only the unavailable SKUs and none
		// of the item data; every other status, FAILED included, goes to the failure callback with
		// the request ID.
		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL:
			listener.onItemDataResponseSuccessful(response.getItemData());
			break;
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			listener.onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
			break;
		default:
			listener.onItemDataResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		Log.i(TAG, "onPurchaseResponse: " + response.getPurchaseRequestStatus());
		final String requestId = response.getRequestId();
		final String userId = response.getUserId();
		final Receipt receipt = response.getReceipt();
		// only a successful response names the SKU, in its receipt
		final String sku = receipt == null ? null : receipt.getSku();
		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			// Reads the record that newPurchaseData stored for this request, fills in the
			// receipt's SKU and token, moves it from SENT to RECEIVED and writes it back before
			// the listener is told.
			final PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
			purchaseData.sku = sku;
			purchaseData.purchaseToken = receipt.getPurchaseToken();
			purchaseData.requestState = RequestState.RECEIVED;
			purchaseDataStorage.savePurchaseData(purchaseData);

			// A SKU with no stored counts starts from zero. For example, a first purchase gives
			// have 1 and consumed 0, and consume(1) later makes that have 0 and consumed 1.
			SKUData skuData = purchaseDataStorage.getSKUData(sku);
			if (skuData == null) {
				skuData = new SKUData(sku);
			}
			skuData.haveQuantity++;
			purchaseDataStorage.saveSKUData(skuData);
			listener.onPurchaseResponseSuccess(userId, sku, receipt.getPurchaseToken());
			break;
		case ALREADY_ENTITLED:
			listener.onPurchaseResponseAlreadyEntitled(userId, sku);
			break;
		case INVALID_SKU:
			listener.onPurchaseResponseInvalidSKU(userId, sku);
			break;
		default:
			// Every status not named above ends here, with the request ID, because a failed
			// response has no user to report.
			listener.onPurchaseResponseFailed(requestId, sku);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		Log.i(TAG, "onPurchaseUpdatesResponse: " + response.getPurchaseUpdatesRequestStatus());
		if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			// All receipts are reported before any revoked SKU, each with the response's user ID.
			for (final Receipt receipt : response.getReceipts()) {
				listener.onPurchaseUpdatesResponseSuccess(response.getUserId(), receipt.getSku(),
						receipt.getPurchaseToken());
			}
			for (final String revokedSku : response.getRevokedSkus()) {
				listener.onPurchaseUpdatesResponseSuccessRevokedSku(response.getUserId(), revokedSku);
			}
		} else {
			listener.onPurchaseUpdatesResponseFailed(response.getRequestId());
		}
	}

	/** Where a purchase request stands: sent to the store, answered by it, then fulfilled. */
	public enum RequestState {
		/**
		 * The constants are stored by name() and read back with valueOf, so renaming one leaves
		 * the records already saved under the old name unreadable.
		 */
		SENT, RECEIVED, FULFILLED
	}

	/** One purchase request. */
	public static class PurchaseData {
		private final String requestId;
		private RequestState requestState = RequestState.SENT;
		private String sku;
		private String purchaseToken;
		/**
		 * Kept apart from requestState; only setPurchaseTokenFulfilled sets it, for every stored
		 * request that carries the matching token.
		 */
		private boolean purchaseTokenFulfilled = false;

		PurchaseData(final String requestId) {
			this.requestId = requestId;
		}

		public String getSKU() {
			return sku;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}
	}

	/** The units of one SKU that were bought, and how many of them were consumed. */
	public static class SKUData {
		private final String sku;
		private int haveQuantity = 0;
		private int consumedQuantity = 0;

		SKUData(final String sku) {
			this.sku = sku;
		}

		public String getSKU() {
			return sku;
		}

		public int getHaveQuantity() {
			return haveQuantity;
		}

		public int getConsumedQuantity() {
			return consumedQuantity;
		}

		/**
		 * Moves units from have to consumed, so their sum is unchanged; consume(2) on have 3 and
		 * consumed 0 gives have 1 and consumed 2.
		 */
		public void consume(final int quantity) {
			haveQuantity -= quantity;
			consumedQuantity += quantity;
		}
	}

	/** Purchase requests and SKU quantities, kept in SharedPreferences so that they outlive the process. */
	public static class PurchaseDataStorage {
		/**
		 * Holds the set of every stored request ID; per-request values live under separate
		 * "request.<id>." keys.
		 */
		private static final String REQUEST_IDS = "request_ids";

		private final SharedPreferences preferences;

		public PurchaseDataStorage(final Activity activity) {
			preferences = activity.getSharedPreferences("amazon_iap", Context.MODE_PRIVATE);
		}

		/**
		 * The ID set and the record are written in two edits. A repeated ID leaves the set
		 * unchanged but resets its record to SENT, with no SKU or token.
		 */
		public void newPurchaseData(final String requestId) {
			final Set<String> requestIds = getAllRequestIds();
			requestIds.add(requestId);
			preferences.edit().putStringSet(REQUEST_IDS, requestIds).apply();
			savePurchaseData(new PurchaseData(requestId));
		}

		public Set<String> getAllRequestIds() {
			// Returns a copy, because the set SharedPreferences hands out must not be changed;
			// callers may add to it and write it back.
			return new HashSet<String>(preferences.getStringSet(REQUEST_IDS, new HashSet<String>()));
		}

		public PurchaseData getPurchaseData(final String requestId) {
			// A record exists when its ".state" key is present; the other fields fall back to null
			// or false when their keys are absent.
			final String key = "request." + requestId;
			if (!preferences.contains(key + ".state")) {
				return null;
			}
			final PurchaseData purchaseData = new PurchaseData(requestId);
			purchaseData.requestState = RequestState.valueOf(preferences.getString(key + ".state", null));
			purchaseData.sku = preferences.getString(key + ".sku", null);
			purchaseData.purchaseToken = preferences.getString(key + ".token", null);
			purchaseData.purchaseTokenFulfilled = preferences.getBoolean(key + ".fulfilled", false);
			return purchaseData;
		}

		public void savePurchaseData(final PurchaseData purchaseData) {
			final String key = "request." + purchaseData.requestId;
			preferences.edit()
					.putString(key + ".state", purchaseData.requestState.name())
					.putString(key + ".sku", purchaseData.sku)
					.putString(key + ".token", purchaseData.purchaseToken)
					.putBoolean(key + ".fulfilled", purchaseData.purchaseTokenFulfilled)
					.apply();
		}

		public boolean isRequestStateSent(final String requestId) {
			// The request must be stored, since the record is used without a null check.
			return getPurchaseData(requestId).requestState == RequestState.SENT;
		}

		public void setRequestStateFulfilled(final String requestId) {
			final PurchaseData purchaseData = getPurchaseData(requestId);
			purchaseData.requestState = RequestState.FULFILLED;
			savePurchaseData(purchaseData);
		}

		public void setPurchaseTokenFulfilled(final String purchaseToken) {
			// Scans every stored request, so the cost grows with their number. purchaseToken must
			// not be null, and records without a token never match.
			for (final String requestId : getAllRequestIds()) {
				final PurchaseData purchaseData = getPurchaseData(requestId);
				if (purchaseToken.equals(purchaseData.purchaseToken)) {
					purchaseData.purchaseTokenFulfilled = true;
					savePurchaseData(purchaseData);
				}
			}
		}

		public SKUData getSKUData(final String sku) {
			final String key = "sku." + sku;
			// The ".have" key marks a known SKU; getSKUData returns null for an unknown one, and
			// onPurchaseResponse then creates it.
			if (!preferences.contains(key + ".have")) {
				return null;
			}
			final SKUData skuData = new SKUData(sku);
			skuData.haveQuantity = preferences.getInt(key + ".have", 0);
			skuData.consumedQuantity = preferences.getInt(key + ".consumed", 0);
			return skuData;
		}

		public void saveSKUData(final SKUData skuData) {
			preferences.edit()
					.putInt("sku." + skuData.sku + ".have", skuData.haveQuantity)
					.putInt("sku." + skuData.sku + ".consumed", skuData.consumedQuantity)
					.apply();
		}
	}
}
