/*
 * Stand-in for Amazon in-app purchasing's product (com.amazon.device.iap.model.Product), compile-only:
 * holds only the members that compiling the SDK needs now; the stores issue (issue 5) finishes it.
 */
package com.amazon.device.iap.model;

public class Product {

    public String getSku() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getDescription() {
        return null;
    }
}
