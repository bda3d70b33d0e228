package com.hyup.sdk.platform;

import com.hyup.sdk.HYUPOrder;
import com.hyup.sdk.ProductQueryResult;
import com.hyup.sdk.verify.URealNameInfo;
import com.hyup.sdk.verify.UToken;

import java.util.List;

/**
 * Part of the HYUP stand-in: its results. Codes: init 1 success; login 4 success; pay 10 paid.
 */
public interface HYUPInitListener {
    void onDestroy();

    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken token);

    void onLogout();

    void onPayResult(int code, String msg);

    void onProductQueryResult(List<ProductQueryResult> list);

    void onRealnameResult(URealNameInfo info);

    void onResult(int code, String msg);

    void onSinglePayResult(int code, HYUPOrder order);

    void onSwitchAccount(UToken token);
}
