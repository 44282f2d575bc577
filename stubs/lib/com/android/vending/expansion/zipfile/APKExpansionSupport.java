package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the APK expansion zip library's APKExpansionSupport: not the real library. It
 * opens the expansion files that are present in the app's OBB folder.
 */
public class APKExpansionSupport {

    /**
     * Opens "main.<mainVersion>.<package>.obb" and, when patchVersion is above 0, the patch of
     * that version over it. Missing files are left out; with none the result has no entries.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        File obbDir = ctx.getObbDir();
        if (obbDir != null) {
            files.add(new File(obbDir, "main." + mainVersion + "." + ctx.getPackageName() + ".obb"));
            if (patchVersion > 0)
                files.add(new File(obbDir, "patch." + patchVersion + "." + ctx.getPackageName() + ".obb"));
        }
        ZipResourceFile zip = new ZipResourceFile();
        for (File file : files) {
            if (file.isFile()) zip.addPatchFile(file);
        }
        return zip;
    }
}
