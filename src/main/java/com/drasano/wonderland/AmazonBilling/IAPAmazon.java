/*
 * Connects the Amazon Appstore purchasing service to the game's native layer, whose results go
 * through JavaIAP2CppJni. The constructor registers an AmazonIAPObserver that reports back to this
 * instance through the listener callbacks. It also shares one PurchaseDataStorage with that
 * observer. getProductList removes duplicate SKUs and requests item data, and
 * onItemDataResponseSuccessful reports the loaded prices. doBuyProduct records each purchase
 * request id, and onPurchaseResponseSuccess consumes one unit and reports completion. Every result
 * for native code is queued onto the Cocos2dx GL thread with queueEvent.
 */
package com.drasano.wonderland.AmazonBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.drasano.wonderland.GooglePlayBillingUtils.IabHelper;
import com.drasano.wonderland.IAP.JavaIAP2CppJni;
import com.drasano.wonderland.WonderlandMainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class IAPAmazon implements AmazonIAPObserverListener {

	IabHelper mHelper;
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;	
	static final String TAG = "AmazonIAP";

	/**
	 * The constructor assigns this directly, so building a second instance with new replaces the
	 * one getInstance returns. The no-argument getInstance returns null until some instance
	 * exists.
	 */
	public static IAPAmazon _instance = null;
	private Activity _activity;
	/**
	 * This is the same storage object the observer writes into, so request states, purchase tokens
	 * and SKU counts recorded on responses are visible here.
	 */
	private AmazonIAPObserver.PurchaseDataStorage purchaseDataStorage;
	/**
	 * Holds the duplicate-free SKUs from the last getProductList call. Item data is checked
	 * against it, and purchase responses are accepted only for SKUs in it.
	 */
	private ArrayList<String> _productList = new ArrayList<String>();

	/**
	 * Only the first call uses the activity argument; later calls return the existing instance and
	 * ignore it.
	 */
	public static IAPAmazon getInstance(final Activity activity) {
		if (_instance == null) {
			_instance = new IAPAmazon(activity);
		}
		return _instance;
	}

	public static IAPAmazon getInstance() {
		return _instance;
	}
	
	public IAPAmazon(final Activity activity) {
		_instance = this;
		_activity = activity;
		purchaseDataStorage = new AmazonIAPObserver.PurchaseDataStorage(_activity);
		final AmazonIAPObserver purchasingObserver = new AmazonIAPObserver(_activity,
			purchaseDataStorage);
		
		purchasingObserver.setListener(this);
        
        Log.i(TAG, "onCreate: registering AppPurchasingObserver");
		// The observer has to be registered before any initiate request, or that request's
		// response has nowhere to go.
		PurchasingManager.registerObserver(purchasingObserver);
	}
	
	public void onResume() {
        //
        // Ask the Amazon Appstore for the current user id; the response is handled
        // in onGetUserIdResponseSuccessful.
        //
        Log.i(TAG, "onResume: call initiateGetUserIdRequest");
        PurchasingManager.initiateGetUserIdRequest();
	}
	
	//init the products to purchase
	public void getProductList(ArrayList<String> productList){

		// A HashSet drops repeats but not their order. For example, ["a","b","a"] becomes two
		// entries in unspecified order.
		HashSet<String> removeDuplicate = new HashSet<String>();
		removeDuplicate.addAll(productList);
		_productList.clear();
		_productList.addAll(removeDuplicate);
		removeDuplicate.clear();
        
        Log.d(TAG, "Starting setup.");
        
        // The LinkedHashSet keeps the order of _productList for the item data request.
        final LinkedHashSet<String> SKUS = new LinkedHashSet<String>();
        
        for (int i = 0; i < _productList.size(); i++){
        	SKUS.add(_productList.get(i));
        }
        
        //
        // Request item data for the SKUs from the Amazon Appstore.
        //
        
        Log.i(TAG, "iap: call initiateItemDataRequest for skus: " + SKUS);
        PurchasingManager.initiateItemDataRequest(SKUS);
	}
	
	//controls the product purchasing
    public void doBuyProduct(final String sku) {
    	Log.d(TAG, "Buy gas button clicked.");
    	
        // Initiate a purchase request to the Amazon Appstore and record that the
        // request was sent, so that it can be correlated with a response when it
        // arrives at onPurchaseResponse.
        final String requestId = PurchasingManager.initiatePurchaseRequest(sku);
        // The stored request id is what onGetUserIdResponseSuccessful later iterates over to find
        // purchases whose response has already come in.
        purchaseDataStorage.newPurchaseData(requestId);
    }
    
    //call upon successful purchases
    public void doUseProduct(final String sku) {
    	// Takes one unit off the stored count for this SKU and writes the record back, so the
    	// change persists through the storage.
    	final AmazonIAPObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);
        Log.i(TAG, "onEatOrangeClick: consuming 1 orange");
        skuData.consume(1);
        purchaseDataStorage.saveSKUData(skuData);
    }
    
    void alert(final String message) {
        final AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

	@Override
	public void onGetUserIdResponseSuccessful(final String userId, final boolean userChanged) {
        //
        // Fetch and fulfill any outstanding purchases for the current user
        //
        Log.i(TAG, "onGetUserIdResponseSuccessful: update display based on current userId");
        final Set<String> requestIds = purchaseDataStorage
                .getAllRequestIds();
        Log.i(TAG, "onGetUserIdResponseSuccessful: (" + requestIds.size()
                + ") saved requestIds");
        // Requests still in SENT state have no purchase response yet and are only logged. Only the
        // answered ones get their token and state marked fulfilled.
        for (final String requestId : requestIds) {
            final AmazonIAPObserver.PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
            if (purchaseData != null) { // should never be null, but just in case
                if (!purchaseDataStorage.isRequestStateSent(requestId)) {
                    // onPurchaseResponse has already occurred, and is waiting
                    // for the user id.  Mark any unfulfilled tokens as fulfilled.
                    final String sku = purchaseData.getSKU();
                    final AmazonIAPObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);

                    if (!purchaseData.isPurchaseTokenFulfilled()) {
                        purchaseDataStorage.setPurchaseTokenFulfilled(purchaseData.getPurchaseToken());
                        purchaseDataStorage.setRequestStateFulfilled(requestId);
                    } else {
                    	skuData.getHaveQuantity();
                    	skuData.getConsumedQuantity();
                    }
                } else {
                    Log.i(TAG,
                            "onGetUserIdResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId ("
                                    + requestId + "), skipping");
                }
            } else {
                Log.i(TAG,
                        "onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId ("
                                + requestId + "), skipping");
            }

        }
	}

	@Override
	public void onGetUserIdResponseFailed(String requestId) {
		// Native callbacks are queued to the GL thread so that the native code runs on the render
		// thread, not on the purchasing callback thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(3);
			}
		});
		
	}

	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(
			Set<String> unavailableSkus) {
		
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(0);
			}
		});
	}

	@Override
	public void onItemDataResponseSuccessful(final Map<String, Item> itemData) {
		// Maps each SKU, in _productList order, to its field map in the shape iapLoaded receives.
		final LinkedHashMap<String, LinkedHashMap<String, String>> pList = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		for (int i = 0; i < _productList.size(); i++) {
			boolean hasItem = false;
			// Any exception during lookup is treated the same as the SKU being absent from the
			// response.
			try {
				hasItem = itemData.get(_productList.get(i)) != null;
			} catch (Exception e) {
			}

			if (hasItem) {
				try {
					final Item skuItem = itemData.get(_productList.get(i));
					final LinkedHashMap<String, String> priceMap = new LinkedHashMap<String, String>();
                
					priceMap.put("price", skuItem.getPrice());
					// Both price fields get the same getPrice string, and the currency and country
					// fields are left empty.
					priceMap.put("formattedPrice", skuItem.getPrice());
					priceMap.put("productIdentifier", _productList.get(i));
					priceMap.put("currencyCode", "");
					priceMap.put("currencySymbol", "");
					priceMap.put("countryCode", "");
					pList.put(_productList.get(i), priceMap);
				} catch (Exception e) {
					Log.e(TAG, "iap: exception:" + e.toString());
					WonderlandMainActivity.leaveBreadcrumb("android IAP exception:"+e.toString());
				}
			}
		}

		// This is all or nothing. If three SKUs were requested and only two came back, native code
		// gets failedTransaction(1) and no partial list.
		if (pList.size() == _productList.size()) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				public void run() {
					JavaIAP2CppJni.iapLoaded(pList);
				}
			});
		} else {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				public void run() {
					JavaIAP2CppJni.failedTransaction(1);
				}
			});
		}
	}

	@Override
	public void onItemDataResponseFailed(String requestId) {
		//iap load failed

        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(1);
			}
		});
		
	}

	@Override
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
		// A purchase counts as complete only if stored SKU data exists and its SKU is in
		// _productList. Otherwise the code falls through to failedTransaction(1).
		final AmazonIAPObserver.SKUData skuData = purchaseDataStorage.getSKUData(sku);
		
		if (skuData != null) {
			for (int i = 0; i < _productList.size(); i++) {
				if (_productList.get(i).equals(skuData.getSKU())) {
					doUseProduct(skuData.getSKU());

					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						public void run() {
							JavaIAP2CppJni.completeTransaction(skuData.getSKU());
						}
					});
					// The return keeps the code from reaching the failure report below after a
					// matched SKU.
					return;
				}
			}
		}
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(1);
			}
		});
	}

	/**
	 * No notification reaches native code for this response.
	 */
	@Override
	public void onPurchaseResponseAlreadyEntitled(String userId, String sku) {
	}

	@Override
	public void onPurchaseResponseInvalidSKU(String userId, String sku) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(1);
			}
		});
	}

	@Override
	public void onPurchaseResponseFailed(String requestId, String sku) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(0);
			}
		});
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId,
			String sku, String purchaseToken) {
		//purchase verification response

	}

	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId,
			String revokedSku) {
		//purchase revoked response
		
	}

	/**
	 * The same code, 3, is reported here as when the user id request fails.
	 */
	@Override
	public void onPurchaseUpdatesResponseFailed(String requestId) {
		//purchase updates request failed

		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaIAP2CppJni.failedTransaction(3);
			}
		});
	}

}
