package com.stn.apkx;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the com.stn.apkx expansion-file downloader's check screen: not the real library.
 * It only looks for the expansion files in the OBB folder. Fetching a missing file would need
 * Google Play's licence server, which this stand-in stands for and which always refuses.
 */
public abstract class CheckerActivity extends Activity {

    /** One expansion file: main or patch, its version and its exact byte size. */
    protected static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    protected abstract XAPKFile[] getXAPKs();

    protected abstract Class getActivityClass();

    protected abstract Class getDownloadServiceClass();

    protected abstract void onCheckSuccess(boolean obbExisted);

    protected abstract boolean checkValidity();

    protected abstract void markValidityOK();

    protected abstract void alreadyDownloaded();

    /** Runs the check once, when the screen is made. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkValidity()) {
            alreadyDownloaded();
        } else if (expansionFilesDelivered()) {
            markValidityOK();
            onCheckSuccess(true);
        } else {
            // A download would need the licence server's approval, which never comes.
            onCheckSuccess(false);
        }
    }

    /** True when every file of getXAPKs() is in the OBB folder, e.g. "main.7.<package>.obb", at its size. */
    private boolean expansionFilesDelivered() {
        File obbDir = getObbDir();
        if (obbDir == null) return false;
        for (XAPKFile xf : getXAPKs()) {
            String name = (xf.mIsMain ? "main." : "patch.") + xf.mFileVersion + "." + getPackageName() + ".obb";
            File file = new File(obbDir, name);
            if (!file.isFile() || file.length() != xf.mFileSize) return false;
        }
        return true;
    }
}
