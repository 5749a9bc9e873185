/*
 * Queues a long toast on the main thread, so any thread can call it. init must run first to store
 * the context.
 */
package com.sh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows alerts to the player from any thread.
 */
public class MessageDialog
{
    public static MessageDialog ins = new MessageDialog();

    private Context context;

    public void init(Context context)
    {
        // Keeping the application context means the toast holds no activity that might be
        // destroyed.
        this.context = context.getApplicationContext();
    }

    public void ShowAlert(final String text)
    {
        // Toasts must be shown from the main looper, so the work is posted there even when the
        // caller is already on it.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
