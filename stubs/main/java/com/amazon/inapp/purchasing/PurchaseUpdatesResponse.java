// Stand-in for the Amazon in-app purchasing SDK (no registry serves it): the answer to a
// purchase-updates request.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Unlike the real SDK's response, this stub has no getOffset or isMore, which are used to page
 * through further updates.
 */
public final class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final String userId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;

    public PurchaseUpdatesResponse(String requestId, String userId,
            PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
            Set<String> revokedSkus) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }
}
