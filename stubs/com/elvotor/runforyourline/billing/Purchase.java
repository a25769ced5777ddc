// Stand-in for the in-app billing service (the store cannot be reached here):
// one purchase of a product.
package com.elvotor.runforyourline.billing;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
