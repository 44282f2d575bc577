package org.ixnono.helpers;

import android.util.Log;

/**
 * Error log of the ixnono helpers, under one tag.
 */
public class Logger
{
    private static final String TAG = "ixnono";

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
