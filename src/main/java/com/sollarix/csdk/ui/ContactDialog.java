/*
 * WebView dialog for the customer-service page that adds file upload. The page's file request is
 * kept and the system chooser is started from the activity, and the activity's result has to be
 * passed to onActivityResult to answer the page.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The customer service page. A file that the page asks for is picked by the system's chooser, whose
 * result comes back through onActivityResult.
 */
public class ContactDialog extends FirstWebDialog {

    private static final int REQUEST_FILE = 6801;
    private ValueCallback<Uri[]> filePathCallback;

    public ContactDialog(final Activity activity) {
        super(activity, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only the latest request is kept; returning true tells the WebView that this
                // callback will be answered.
                filePathCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
                return true;
            }
        });
    }

    public void show(String url) {
        webView.loadUrl(url);
        show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            // A cancel, or a result with no data or no URI, answers null, meaning no file was
            // chosen. The callback is then cleared, so a later result with the same code is
            // ignored.
            filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
            filePathCallback = null;
        }
    }
}
