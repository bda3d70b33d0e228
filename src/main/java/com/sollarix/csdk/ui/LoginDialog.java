/*
 * Non-cancellable dialog built in code. It holds an account field prefilled with the last account,
 * a masked password field, a message line, a login button and, when tourist is true, a guest
 * button. Both buttons hand off to LoginController. On a failure LoginController calls showMessage
 * with the server's message, and on success it dismisses the dialog.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollarix.csdk.contro.LoginController;
import com.sollarix.utils.ResourceHelper;

/**
 * The login screen: account and password, and a tourist login when the config allows one. It
 * says on itself why a login did not go through.
 */
public class LoginDialog extends Dialog {

    private final TextView message;

    public LoginDialog(final Activity activity, boolean tourist, String lastAccount) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it; LoginController dismisses it after a
        // successful login or on destroy.
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ResourceHelper.getStringById(activity, "ffunc_login_title"));
        root.addView(title);
        final EditText account = new EditText(activity);
        account.setHint(ResourceHelper.getStringById(activity, "ffunc_account"));
        account.setText(lastAccount);
        root.addView(account);
        final EditText password = new EditText(activity);
        password.setHint(ResourceHelper.getStringById(activity, "ffunc_password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password);
        message = new TextView(activity);
        root.addView(message);
        Button login = new Button(activity);
        login.setText(ResourceHelper.getStringById(activity, "ffunc_login"));
        login.setOnClickListener(v -> {
            // The account is trimmed and the password is not, so spaces count as password
            // characters, and an account made only of spaces counts as empty.
            String a = account.getText().toString().trim();
            String p = password.getText().toString();
            // Empty fields are refused here, without a server call.
            if (a.isEmpty() || p.isEmpty())
                showMessage(ResourceHelper.getStringById(activity, "ffunc_login_empty"));
            else
                LoginController.getInstance().accountLogin(activity, a, p);
        });
        root.addView(login);
        if (tourist) {
            Button guest = new Button(activity);
            guest.setText(ResourceHelper.getStringById(activity, "ffunc_tourist_login"));
            // The guest button needs no input and goes straight to the tourist login.
            guest.setOnClickListener(v -> LoginController.getInstance().touristLogin(activity));
            root.addView(guest);
        }
        setContentView(root);
    }

    public void showMessage(String msg) {
        message.setText(msg);
    }
}
