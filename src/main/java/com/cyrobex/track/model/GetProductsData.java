/*
 * Holds a product's sale price, discount and quantity as strings, which are set only by the
 * constructor and have no setters.
 */
package com.cyrobex.track.model;

public class GetProductsData {

    private String salePrice;
    private String discount;
    private String quantity;

    /**
     * No parsing or checking happens here, so any numeric conversion falls to whoever reads the
     * strings.
     */
    public GetProductsData(String salePrice, String discount, String quantity) {
        this.salePrice = salePrice;
        this.discount = discount;
        this.quantity = quantity;
    }

    public String getDiscount() {
        return discount;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSalePrice() {
        return salePrice;
    }

}
