/*
 * Untitled dialog with a close button above a full-size WebView that runs JavaScript; subclasses
 * reach the WebView through the protected field.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollarix.utils.ResourceHelper;

/**
 * A web page with a close button.
 */
public class FirstWebDialog extends Dialog {

    protected final WebView webView;

    public FirstWebDialog(Activity activity, String url) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText(ResourceHelper.getStringById(activity, "ffunc_close"));
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // A null url leaves the page empty, so ContactDialog can load its own URL when it is
        // shown.
        if (url != null)
            webView.loadUrl(url);
    }
}
