// Stand-in for the Amazon in-app purchasing SDK (no registry serves it). Every request gets a new
// id and is answered later on the main thread, never inside the initiate call. Prices come from
// catalogue.properties (SKU=price); a requested SKU that it lacks is unavailable, and a purchase of
// one is INVALID_SKU. The user is one fixed sandbox user. A purchase is answered FAILED, unpaid,
// unless a test sets paid. Purchase updates carry no receipts.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {

    public static boolean paid = false;

    private static final String SANDBOX_USER = "sandbox-user";
    private static BasePurchasingObserver observer;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(() -> observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, SANDBOX_USER)));
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Properties catalogue = catalogue();
        final Map<String, Item> itemData = new HashMap<>();
        final Set<String> unavailableSkus = new HashSet<>();
        for (String sku : skus) {
            final String price = catalogue.getProperty(sku);
            if (price == null) {
                unavailableSkus.add(sku);
            } else {
                itemData.put(sku, new Item(price));
            }
        }
        final ItemDataResponse.ItemDataRequestStatus status = unavailableSkus.isEmpty()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        answer(() -> observer.onItemDataResponse(
                new ItemDataResponse(requestId, status, itemData, unavailableSkus)));
        return requestId;
    }

    /**
     * No purchase screen is shown here, unlike the real SDK, where the Appstore asks the user to
     * confirm the purchase before answering.
     */
    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final PurchaseResponse.PurchaseRequestStatus status;
        Receipt receipt = null;
        if (catalogue().getProperty(sku) == null) {
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        } else if (paid) {
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
            receipt = new Receipt(sku, UUID.randomUUID().toString());
        } else {
            status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, SANDBOX_USER, status, receipt);
        answer(() -> observer.onPurchaseResponse(response));
        return requestId;
    }

    /**
     * The offset argument is ignored here, unlike the real SDK, which returns only the purchase
     * updates that follow that offset.
     */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        answer(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                SANDBOX_USER, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                new HashSet<Receipt>(), new HashSet<String>())));
        return requestId;
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    private static Properties catalogue() {
        final Properties catalogue = new Properties();
        try (InputStream in = PurchasingManager.class.getResourceAsStream("catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no catalogue", e);
        }
        return catalogue;
    }
}
