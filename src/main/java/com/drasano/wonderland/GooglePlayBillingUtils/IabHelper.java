package com.drasano.wonderland.GooglePlayBillingUtils;

/**
 * Google Play billing helper. IAPAmazon only declares a field of it and calls nothing on it.
 */
public class IabHelper {
}
