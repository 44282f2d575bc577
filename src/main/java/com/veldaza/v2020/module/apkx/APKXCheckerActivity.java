/*
 * Supplies the app-specific settings to a CheckerActivity subclass: one expansion file entry built
 * from the version and size constants, the download service class, and a validity flag kept in
 * private preferences. When the check succeeds and the file exists, or when the file is already
 * downloaded, it opens SplashActivity and finishes. A successful check without the file only shows
 * a toast.
 */
package com.veldaza.v2020.module.apkx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.stn.apkx.CheckerActivity;
import com.stn.apkx.R;
import com.veldaza.v2020.ldgengvoca.SplashActivity;

public class APKXCheckerActivity extends CheckerActivity {
    /**
     * Prefix for the validity flag key. The version number is appended to it.
     */
    private static final String SHARED_PREF_KEY_APKX_VALIDITY = "APKX_VALIDITY_";
    public static final int MAIN_APKX_VERSION = 7;
    public static final long MAIN_APKX_FILESIZE = 413635261;
    public static final String PREFS_NAME = "apkx.pref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected XAPKFile[] getXAPKs() {
        return new XAPKFile[]{new XAPKFile(true, MAIN_APKX_VERSION, MAIN_APKX_FILESIZE)};
    }

    @Override
    protected Class getActivityClass() {
        return APKXCheckerActivity.class;
    }

    @Override
    protected Class getDownloadServiceClass() {
        return APKXDownloadService.class;
    }

    @Override
    protected void onCheckSuccess(boolean obbExisted) {
        // When obbExisted is false the activity stays open and only a toast is shown.
        if (obbExisted) {
            Intent i = new Intent(APKXCheckerActivity.this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        } else
            Toast.makeText(APKXCheckerActivity.this, R.string.state_failed_short, Toast.LENGTH_LONG).show();
    }

    @Override
    protected boolean checkValidity() {
        final SharedPreferences shp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With MAIN_APKX_VERSION 7 this reads the key APKX_VALIDITY_7, defaulting to false.
        // Raising the version changes the key, so the check reads false until markValidityOK runs
        // for the new version.
        return shp.getBoolean(SHARED_PREF_KEY_APKX_VALIDITY + MAIN_APKX_VERSION, false);
    }

    @Override
    protected void markValidityOK() {
        final SharedPreferences shp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor shpEditor = shp.edit();
        shpEditor.putBoolean(SHARED_PREF_KEY_APKX_VALIDITY + MAIN_APKX_VERSION, true);
        // commit writes synchronously, so a checkValidity call right after this sees true.
        shpEditor.commit();
    }

    @Override
    protected void alreadyDownloaded() {
        Intent i = new Intent(APKXCheckerActivity.this, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
