package com.stn.apkx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the com.stn.apkx expansion-file download service: not the real library. It holds
 * the members the app fills in and downloads nothing, since the licence server it would ask
 * always refuses.
 */
public abstract class DownloadService extends Service {

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
