/*
 * Robolectric tests of IAPAmazon, run through the real activity. Each test launches the game
 * fresh, calls IAPAmazon as native code would, idles the main looper until the store has answered,
 * and compares the strings recorded by ShadowJavaIAP2CppJni. PurchasingManager.paid decides
 * whether a purchase goes through as paid. Game.launch sets it back to false.
 */
package com.drasano.wonderland.AmazonBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.drasano.wonderland.Game;
import com.drasano.wonderland.IAP.ShadowJavaIAP2CppJni;
import com.drasano.wonderland.WonderlandMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IAPAmazonTest {

    private static final String SMALL = "com.drasano.wonderland.coins_small";
    private static final String LARGE = "com.drasano.wonderland.coins_large";

    private ActivityController<WonderlandMainActivity> controller;

    @Before
    public void launch() {
        controller = Game.launch(null);
    }

    // what the game receives once the store has answered
    private static List<String> answered() {
        Game.idle();
        return ShadowJavaIAP2CppJni.received;
    }

    private static void loadProducts(final String... skus) {
        IAPAmazon.getInstance().getProductList(new ArrayList<String>(Arrays.asList(skus)));
    }

    @Test
    public void loadsTheProductsWithTheirPrices() {
        loadProducts(SMALL, LARGE);

        final List<String> received = answered();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("iapLoaded {"));
        assertTrue(received.get(0), received.get(0).contains(SMALL + "={price=$0.99, formattedPrice=$0.99, productIdentifier=" + SMALL));
        assertTrue(received.get(0), received.get(0).contains(LARGE + "={price=$4.99, formattedPrice=$4.99, productIdentifier=" + LARGE));
    }

    @Test
    public void anUnavailableProductFailsTheLoad() {
        loadProducts(SMALL, "com.drasano.wonderland.missing");

        // One unavailable SKU turns the whole load into a single failure, and no product list
        // reaches the game.
        assertEquals(Collections.singletonList("failedTransaction 0"), answered());
    }

    @Test
    public void anUnpaidOrUnknownPurchaseFails() {
        loadProducts(SMALL);
        // Removes the load's answer so that only the purchase answers remain.
        answered().clear();

        IAPAmazon.getInstance().doBuyProduct(SMALL);
        IAPAmazon.getInstance().doBuyProduct("com.drasano.wonderland.missing");

        // One failure arrives per purchase, in the order the purchases were made.
        assertEquals(Arrays.asList("failedTransaction 0", "failedTransaction 1"), answered());
    }

    @Test
    public void aPaidPurchaseIsConsumedThenFulfilledOnResume() {
        // Set after launch, because launch resets it to false.
        PurchasingManager.paid = true;
        loadProducts(SMALL);
        answered().clear();

        IAPAmazon.getInstance().doBuyProduct(SMALL);

        assertEquals(Collections.singletonList("completeTransaction " + SMALL), answered());
        // A second storage over the same preferences file reads what the observer wrote.
        final AmazonIAPObserver.PurchaseDataStorage storage = new AmazonIAPObserver.PurchaseDataStorage(controller.get());
        // The purchase raised have to 1 and consumption moved that unit over, giving have 0 and
        // consumed 1.
        assertEquals(0, storage.getSKUData(SMALL).getHaveQuantity());
        assertEquals(1, storage.getSKUData(SMALL).getConsumedQuantity());
        // This single purchase left only one stored request ID.
        final String requestId = storage.getAllRequestIds().iterator().next();
        assertFalse(storage.getPurchaseData(requestId).isPurchaseTokenFulfilled());

        // Resuming calls IAPAmazon.onResume; answered() then lets the store's reply be handled
        // before the token is checked.
        controller.pause().resume();
        answered();

        assertTrue(storage.getPurchaseData(requestId).isPurchaseTokenFulfilled());
        assertFalse(storage.isRequestStateSent(requestId));
        assertEquals(SMALL, storage.getPurchaseData(requestId).getSKU());
    }

    @Test
    public void failedStoreResponsesReachTheGame() {
        // This observer is separate from the one IAPAmazon uses, but it shares the preferences
        // file and reports to IAPAmazon.
        final AmazonIAPObserver observer = new AmazonIAPObserver(controller.get(),
                new AmazonIAPObserver.PurchaseDataStorage(controller.get()));
        observer.setListener(IAPAmazon.getInstance());

        observer.onGetUserIdResponse(new GetUserIdResponse("r1", GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
        observer.onItemDataResponse(new ItemDataResponse("r2", ItemDataResponse.ItemDataRequestStatus.FAILED, null, null));
        observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r3", "user",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, null, null));

        // The answers come in call order: user ID, then item data, then purchase updates.
        assertEquals(Arrays.asList("failedTransaction 3", "failedTransaction 1", "failedTransaction 3"), answered());
    }
}
