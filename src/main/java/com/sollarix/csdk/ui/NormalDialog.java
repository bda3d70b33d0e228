/*
 * Untitled message dialog with two buttons of equal width side by side. Each button runs its
 * optional listener and then closes the dialog, unless setCanDismiss(false) was called.
 * ProtoTipDialog builds the privacy prompt on it.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons. A button with no listener only closes the dialog; with
 * setCanDismiss(false) no button closes it.
 */
public class NormalDialog extends Dialog {

    private boolean canDismiss = true;

    public NormalDialog(Activity activity, String message, String leftText, View.OnClickListener left,
            String rightText, View.OnClickListener right) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp of padding in pixels: at density 2.0 this gives 32 px, and the cast truncates any
        // fraction.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(message);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(activity);
        addButton(buttons, leftText, left);
        addButton(buttons, rightText, right);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout parent, String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        // The listener runs before canDismiss is read, so a listener can call setCanDismiss(false)
        // to keep the dialog open for that click.
        button.setOnClickListener(v -> {
            if (listener != null)
                listener.onClick(v);
            if (canDismiss)
                dismiss();
        });
        // A width of 0 with weight 1 gives each button half of the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }
}
