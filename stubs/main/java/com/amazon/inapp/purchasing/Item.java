// Stand-in for the Amazon in-app purchasing SDK (no registry serves it): one catalogue item.
package com.amazon.inapp.purchasing;

public final class Item {

    private final String price;

    public Item(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
