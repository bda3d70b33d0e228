/*
 * Singleton that adds a small overlay to the activity's content. The overlay holds a button that
 * opens the customer-service ContactDialog on the customerURL saved in shared preferences, and a
 * red square that stays hidden until queryAward finds an award. show removes any earlier overlay
 * first, and destroyFloat detaches the overlay and drops the dialog. onActivityResult forwards
 * file-chooser results to the dialog while one exists. The dialog is made lazily on FunSDK's main
 * activity, not on the activity passed to show.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.bean.UserBean;
import com.sollarix.csdk.ui.ContactDialog;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;

import org.json.JSONObject;

/**
 * The floating entry shown over the game after login. It opens the contact dialog on the
 * customer URL of the config, and a red dot on it marks an award to collect.
 */
public class Floating {

    private static Floating instance;
    private View floatView;
    private View awardDot;
    private ContactDialog contactDialog;

    public static synchronized Floating getInstance() {
        if (instance == null) {
            instance = new Floating();
        }
        return instance;
    }

    public void show(final Activity activity) {
        // Removing the previous overlay first keeps repeated logins from stacking several entries
        // on the screen.
        destroyFloat();
        FrameLayout layer = new FrameLayout(activity);
        Button entry = new Button(activity);
        entry.setText(ResourceHelper.getStringById(activity, "ffunc_float_entry"));
        // The URL is read on each click, so a customerURL saved after show is still used.
        entry.setOnClickListener(v -> getContactDialog().show(SDKUtils.getSP(activity, "customerURL", "")));
        layer.addView(entry);
        // 12 dp in pixels: at density 3.0 the dot is 36 px square, and the cast truncates any
        // fraction.
        int dot = (int) (12 * activity.getResources().getDisplayMetrics().density);
        awardDot = new View(activity);
        awardDot.setBackgroundColor(Color.RED);
        awardDot.setVisibility(View.GONE);
        layer.addView(awardDot, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        activity.addContentView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        floatView = layer;
    }

    public ContactDialog getContactDialog() {
        if (contactDialog == null)
            contactDialog = new ContactDialog(FunSDK.getInstance().getMainAct());
        return contactDialog;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (contactDialog != null)
            contactDialog.onActivityResult(requestCode, resultCode, data);
    }

    public void destroyFloat() {
        if (floatView != null)
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        floatView = null;
        // With the dialog dropped, the next click builds a new one, and a file result still
        // pending for the old dialog no longer reaches it.
        contactDialog = null;
    }

    /**
     * Shows the red dot while the logged-in user has an award to collect.
     */
    public void queryAward() {
        UserBean user = LoginController.getInstance().getCurrUser();
        if (user == null)
            return;
        ApiClient.queryAward(user.getToken(), new ApiListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The reply can arrive after destroyFloat, and this check keeps it away from a
                // detached overlay. An award of 0, or no award field, hides the dot.
                if (floatView != null)
                    awardDot.setVisibility(jsonObject.optInt("award") > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
