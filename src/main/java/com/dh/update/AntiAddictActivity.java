/*
 * Shows a notice that the player was logged out and closes when the player acknowledges it; it has
 * no other screen or state.
 */
package com.dh.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the player that the login heartbeat logged them out under the anti-addiction rules.
 */
public class AntiAddictActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it and leave an
        // empty activity behind; only the button ends it.
        new AlertDialog.Builder(this)
                .setMessage("根据防沉迷规定，您已被强制下线。")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity returns the player to whatever screen started
                        // this notice.
                        finish();
                    }
                })
                .show();
    }
}
