package com.hyup.sdk;

/**
 * Part of the HYUP stand-in: an order to pay.
 */
public class PayParams extends Params {

    public void setOrderID(String orderID) {
        put("orderID", orderID);
    }

    public void setBuyNum(int buyNum) {
        put("buyNum", buyNum);
    }

    public void setCoinNum(int coinNum) {
        put("coinNum", coinNum);
    }

    public void setExtension(String extension) {
        put("extension", extension);
    }

    public void setPrice(int price) {
        put("price", price);
    }

    public void setProductId(String productId) {
        put("productId", productId);
    }

    public void setProductName(String productName) {
        put("productName", productName);
    }

    public void setProductDesc(String productDesc) {
        put("productDesc", productDesc);
    }

    public void setRoleId(String roleId) {
        put("roleId", roleId);
    }

    public void setRoleLevel(int roleLevel) {
        put("roleLevel", roleLevel);
    }

    public void setRoleName(String roleName) {
        put("roleName", roleName);
    }

    public void setServerId(String serverId) {
        put("serverId", serverId);
    }

    public void setServerName(String serverName) {
        put("serverName", serverName);
    }

    public void setVip(String vip) {
        put("vip", vip);
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        put("payNotifyUrl", payNotifyUrl);
    }
}
