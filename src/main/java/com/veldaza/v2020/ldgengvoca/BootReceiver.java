package com.veldaza.v2020.ldgengvoca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarms do not survive a reboot; App enables this receiver while notifications exist, and on
 * BOOT_COMPLETED it has App schedule them all again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.v("st", "boot completed, setting notifications up again");
            ((App) context.getApplicationContext()).setupNotifications();
        }
    }
}
