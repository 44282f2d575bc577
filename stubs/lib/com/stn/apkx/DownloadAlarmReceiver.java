package com.stn.apkx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the com.stn.apkx download alarm receiver: not the real library. There is no
 * download to resume, so an alarm does nothing.
 */
public abstract class DownloadAlarmReceiver extends BroadcastReceiver {

    public abstract Class getDownloadServiceClass();

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
