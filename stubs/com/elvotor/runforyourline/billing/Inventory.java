// Stand-in for the in-app billing service (the store cannot be reached here):
// the purchases the user owns, by product id.
package com.elvotor.runforyourline.billing;

import java.util.HashMap;

public class Inventory {

    private final HashMap<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
