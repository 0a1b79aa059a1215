/*
 * Stand-in for Amazon in-app purchasing's product (com.amazon.device.iap.model.Product): called members
 * only, and a constructor for the products that a test gives the Appstore stand-in.
 */
package com.amazon.device.iap.model;

public class Product {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public Product(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
