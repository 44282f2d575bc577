/*
 * Points the base alarm receiver at APKXDownloadService, the same service the checker activity
 * names.
 */
package com.veldaza.v2020.module.apkx;

import com.stn.apkx.DownloadAlarmReceiver;

public class APKXDownloadAlarmReceiver extends DownloadAlarmReceiver
{
    @Override
    public Class getDownloadServiceClass()
    {
        return APKXDownloadService.class;
    }
}
