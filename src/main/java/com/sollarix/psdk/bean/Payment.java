/*
 * Read-only view over the server's order JSON; every getter uses an opt method, so a missing field
 * reads as an empty string or 0 instead of throwing.
 */
package com.sollarix.psdk.bean;

import org.json.JSONObject;

/**
 * An order as the server made it.
 */
public class Payment {

    private final JSONObject order;

    public Payment(JSONObject order) {
        this.order = order;
    }

    public String getOrderId() {
        return order.optString("orderId");
    }

    public int getProductPrice() {
        // Read with optInt, so a fractional price is truncated to an int.
        return order.optInt("price");
    }

    public String getProductId() {
        return order.optString("productId");
    }

    public String getProductName() {
        return order.optString("productName");
    }

    public String getProductDesc() {
        return order.optString("productDesc");
    }

    /**
     * The URL that the channel notifies of the payment.
     */
    public String getChannelInfo() {
        return order.optString("notifyUrl");
    }
}
