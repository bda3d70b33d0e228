/*
 * Base for channels: login only stores the callback, and pay logs the order id before handing the
 * role and the server's order to the subclass's payByChannel.
 */
package com.sollarix.psdk.adapter;

import com.sollarix.psdk.bean.Payment;
import com.sollarix.psdk.bean.RoleInfo;
import com.sollarix.psdk.plugin.IChannel;
import com.sollarix.utils.SDKLogger;

/**
 * Base of a channel. It keeps the login callback for the channel's login result.
 */
public abstract class ChannelAdapter implements IChannel {

    protected IChannel.LoginCallBack loginCallBack;

    @Override
    public void login(IChannel.LoginCallBack back) {
        // Each login replaces the earlier callback, so only the newest one is kept.
        loginCallBack = back;
    }

    /**
     * Pays an order that the server made, for the role given.
     */
    public void pay(RoleInfo roleInfo, Payment payment) {
        SDKLogger.d("ChannelAdapter", "pay order " + payment.getOrderId());
        payByChannel(roleInfo, payment);
    }

    protected abstract void payByChannel(RoleInfo roleInfo, Payment payInfo);
}
