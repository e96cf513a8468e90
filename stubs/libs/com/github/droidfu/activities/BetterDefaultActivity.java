/*
 * Stand-in for the droid-fu library's base activity, which no registry serves: a small working
 * replacement with only the alert dialog forms this project calls.
 */
package com.github.droidfu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class BetterDefaultActivity extends Activity {

    public AlertDialog newAlertDialog(int titleResourceId, int messageResourceId) {
        return newAlertDialog(titleResourceId, messageResourceId, null);
    }

    public AlertDialog newAlertDialog(int titleResourceId, int messageResourceId,
            DialogInterface.OnClickListener onOk) {
        return newAlertDialog(getString(titleResourceId), getString(messageResourceId), onOk);
    }

    public AlertDialog newAlertDialog(String title, String message) {
        return newAlertDialog(title, message, null);
    }

    private AlertDialog newAlertDialog(String title, String message,
            DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk).create();
    }
}
