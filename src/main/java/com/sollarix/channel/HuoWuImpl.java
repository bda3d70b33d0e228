/*
 * Connects the SollaRix channel interface to the HYUP platform SDK. The constructor forwards host
 * Activity events to HYUP. init registers one HYUP listener that turns HYUP init, login, pay,
 * logout and account-switch results into SollaRix listener calls. The other methods build HYUP
 * request objects from SollaRix role and payment beans. init must run before login, pay or exit,
 * because their results arrive only through that listener and not as return values.
 */
package com.sollarix.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.sollarix.csdk.ui.NormalDialog;
import com.sollarix.psdk.SollaRix;
import com.sollarix.psdk.adapter.ActivityAdapter;
import com.sollarix.psdk.adapter.ChannelAdapter;
import com.sollarix.psdk.bean.Payment;
import com.sollarix.psdk.bean.RoleInfo;
import com.sollarix.psdk.plugin.IChannel;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKLogger;
import com.hyup.sdk.HYUPOrder;
import com.hyup.sdk.HYUPSDK;
import com.hyup.sdk.PayParams;
import com.hyup.sdk.ProductQueryResult;
import com.hyup.sdk.UserExtraData;
import com.hyup.sdk.platform.HYUPExitListener;
import com.hyup.sdk.platform.HYUPInitListener;
import com.hyup.sdk.platform.HYUPPlatform;
import com.hyup.sdk.verify.URealNameInfo;
import com.hyup.sdk.verify.UToken;

import java.util.List;

/**
 * <b>通用对接</b>:huowu
 */
public class HuoWuImpl extends ChannelAdapter {

    /**
     * Creating this adapter routes every host Activity lifecycle and result callback through
     * SollaRix straight to HYUPSDK, one call per event, with no filtering.
     */
    public HuoWuImpl() {
        SollaRix.getInstance().setActivity(new ActivityAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                HYUPSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                HYUPSDK.getInstance().onConfigurationChanged(newConfig);
            }

            @Override
            public void onCreate() {
                HYUPSDK.getInstance().onCreate();
            }

            @Override
            public void onDestroy() {
                HYUPSDK.getInstance().onDestroy();
            }

            @Override
            public void onNewIntent(Intent intent) {
                HYUPSDK.getInstance().onNewIntent(intent);
            }

            @Override
            public void onPause() {
                HYUPSDK.getInstance().onPause();
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                HYUPSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }

            @Override
            public void onRestart() {
                HYUPSDK.getInstance().onRestart();
            }

            @Override
            public void onResume() {
                HYUPSDK.getInstance().onResume();
            }

            @Override
            public void onStart() {
                HYUPSDK.getInstance().onStart();
            }

            @Override
            public void onStop() {
                HYUPSDK.getInstance().onStop();
            }
        });
    }

    @Override
    public void exit() {
        // HYUP runs its own exit handling first, and the confirm dialog appears only when HYUP
        // calls onGameExit. The ffunc_exit_no button gets a null listener. Only the ffunc_exit_yes
        // button tells the game to exit through onExit.
        HYUPPlatform.getInstance().exitSDK(new HYUPExitListener() {
            @Override
            public void onGameExit() {
                new NormalDialog(SollaRix.getInstance().getMainActivity(), ResourceHelper.getStringById(SollaRix.getInstance().getMainActivity(), "ffunc_exit_tips"), ResourceHelper.getStringById(SollaRix.getInstance().getMainActivity(), "ffunc_exit_no"), null, ResourceHelper.getStringById(SollaRix.getInstance().getMainActivity(), "ffunc_exit_yes"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SollaRix.getInstance().getListener().onExit();
                    }
                }).show();
            }
        });
    }

    @Override
    public boolean hasExitUI() {
        // Returns true, which matches exit(): it shows its own confirmation dialog instead of
        // leaving that to the game.
        return true;
    }

    @Override
    public void init() {
        // The listener registered here receives every later HYUP result, including login and
        // payment. It must be in place before login() or payByChannel() are called.
        HYUPPlatform.getInstance().init(SollaRix.getInstance().getMainActivity(), new HYUPInitListener() {
            @Override
            public void onDestroy() {

            }

            @Override
            public void onInitResult(int code, String msg) {
                SDKLogger.d("huowu", "onInitResult: " + code);
                // Maps HYUP init codes to SollaRix codes: only 1 becomes 1000 (success), and
                // every other value becomes 1001.
                if (code == 1) {
                    SollaRix.getInstance().getListener().onInit(1000);
                } else {
                    SollaRix.getInstance().getListener().onInit(1001);
                }
            }

            @Override
            public void onLoginResult(int code, UToken uToken) {
                SDKLogger.d("huowu", "onLoginResult: " + code);
                // Only HYUP code 4 counts as a successful login. The id and token are wrapped into
                // a JSON string for loginCallBack.doLoginVerify. For example, user id 123 and
                // token abc give {"uid":123, "token":"abc"}, with uid left unquoted. Any other
                // code reports 1001 with the raw code in the message, such as "login failed: 5".
                if (code == 4) {
                    loginCallBack.doLoginVerify("{\"uid\":" + uToken.getUserID() + ", \"token\":" + "\"" + uToken.getToken() + "\"" + "}");
                } else {
                    SollaRix.getInstance().getListener().onLogin(1001, "login failed: " + code);
                }
            }

            @Override
            public void onLogout() {
                // A logout started by HYUP is passed straight to the game as a SollaRix logout.
                SollaRix.getInstance().getListener().onLogout();
            }

            @Override
            public void onPayResult(int code, String msg) {
                SDKLogger.d("huowu", "onPayResult: " + code);
                // Only HYUP code 10 maps to success (1000). Every other code maps to 1001. HYUP's
                // msg is passed through in both cases.
                if (code == 10) {
                    SollaRix.getInstance().getListener().onPay(1000, msg);
                } else {
                    SollaRix.getInstance().getListener().onPay(1001, msg);
                }
            }

            // Product query, real-name and single-pay results are received here but are not
            // forwarded to SollaRix.
            @Override
            public void onProductQueryResult(List<ProductQueryResult> list) {
            }

            @Override
            public void onRealnameResult(URealNameInfo uRealNameInfo) {

            }


            @Override
            public void onResult(int code, String msg) {
                // Generic HYUP results are only logged, never forwarded.
                SDKLogger.d("huowu", "onResult: " + code);
            }

            @Override
            public void onSinglePayResult(int code, HYUPOrder hyupOrder) {

            }

            @Override
            public void onSwitchAccount(UToken uToken) {
                // An account switch reaches the game only as a logout. The new UToken is not used
                // here.
                SollaRix.getInstance().getListener().onLogout();
            }
        });
    }

    @Override
    public void login(IChannel.LoginCallBack back) {
        // super.login receives the callback before HYUP login starts. The outcome comes back later
        // through onLoginResult in the init listener.
        super.login(back);
        HYUPPlatform.getInstance().login(SollaRix.getInstance().getMainActivity());
    }

    @Override
    public void logout() {
        HYUPPlatform.getInstance().logout();
    }

    @Override
    protected void payByChannel(RoleInfo roleInfo, Payment payInfo) {
        PayParams payParams = new PayParams();
        payParams.setOrderID(payInfo.getOrderId());
        // Each order is always a single unit with a coin count of 0. The extension carries the
        // SollaRix channel id as a decimal string.
        payParams.setBuyNum(1);
        payParams.setCoinNum(0);
        payParams.setExtension(String.valueOf(SollaRix.getInstance().getChannelId()));
        payParams.setPrice(payInfo.getProductPrice());
        payParams.setProductId(payInfo.getProductId());
        payParams.setProductName(payInfo.getProductName());
        payParams.setProductDesc(payInfo.getProductDesc());
        payParams.setRoleId(roleInfo.getRoleId());
        payParams.setRoleLevel(roleInfo.getRoleLevel());
        payParams.setRoleName(roleInfo.getRoleName());
        payParams.setServerId(roleInfo.getServerId());
        payParams.setServerName(roleInfo.getServerName());
        // The numeric VIP level is sent as a decimal string, so level 3 becomes "3".
        payParams.setVip(String.valueOf(roleInfo.getVipLevel()));
        // The payment's channel info is sent as HYUP's pay notify URL.
        payParams.setPayNotifyUrl(payInfo.getChannelInfo());
        // This call returns at once, and the payment result arrives later through onPayResult.
        HYUPPlatform.getInstance().pay(SollaRix.getInstance().getMainActivity(), payParams);


    }

    @Override
    public void submitExtraData(RoleInfo roleInfo) {

        // Copies role data into HYUP's UserExtraData. Role level and combat power become strings,
        // the money count is fixed at 0, and the party id is empty while the party name is passed
        // through.
        UserExtraData data = new UserExtraData();
        data.setDataType(roleInfo.getDataType());
        data.setServerID(roleInfo.getServerId());
        data.setServerName(roleInfo.getServerName());
        data.setRoleID(roleInfo.getRoleId());
        data.setRoleName(roleInfo.getRoleName());
        data.setRoleLevel(String.valueOf(roleInfo.getRoleLevel()));
        data.setMoneyNum(0);
        data.setRoleCreateTime(roleInfo.getRoleCTime());
        // The level-up time is the moment of submission in whole seconds, not a stored value. For
        // example, 12345678 ms becomes 12345.
        data.setRoleLevelUpTime(System.currentTimeMillis()/1000);
        data.setPower(String.valueOf(roleInfo.getCombatPower()));
        data.setPartyID("");
        data.setPartyName(roleInfo.getPartyName());
        HYUPPlatform.getInstance().submitExtraData(data);

    }

    @Override
    public void switchLogin() {
        // Switching accounts only logs out here. No new login is started by this method.
        logout();
    }
}
