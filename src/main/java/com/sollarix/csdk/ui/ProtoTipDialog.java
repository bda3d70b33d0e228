/*
 * Privacy prompt on NormalDialog: deny on the left calls denial and agree on the right calls
 * agree. Either one then closes the dialog unless setCanDismiss(false) is set.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;

import com.sollarix.utils.ResourceHelper;

/**
 * The privacy terms, to deny or agree to.
 */
public class ProtoTipDialog extends NormalDialog {

    public interface ReadCallBack {
        void agree();

        void denial();
    }

    public ProtoTipDialog(Activity activity, final ReadCallBack callBack) {
        super(activity, ResourceHelper.getStringById(activity, "ffunc_privacy_tips"),
                ResourceHelper.getStringById(activity, "ffunc_privacy_deny"), v -> callBack.denial(),
                ResourceHelper.getStringById(activity, "ffunc_privacy_agree"), v -> callBack.agree());
    }
}
