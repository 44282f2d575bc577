/*
 * Builds simple, non-cancelable alert dialogs on an Activity, in overloads that either show the
 * dialog at once or return it unshown for the caller to show later. Each overload catches any
 * exception from building or showing, prints it and carries on, so a failure leaves no dialog and
 * tells the caller nothing.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veldaza.v2020.ldgengvoca.R;

public class AlertDialogHelper {

    /**
     * The button has no listener, so pressing OK only dismisses the dialog.
     */
    public static void simpleAlertShow(Activity context, String title, String message) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void simpleAlertShow(Activity context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, positiveListener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the dialog without showing it; the caller must call show().
     */
    public static AlertDialog getSimpleAlertDialog(Activity context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        try {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, positiveListener).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building throws, so callers must handle a null dialog.
        return null;
    }

    /**
     * When isNagtiveVisible is true, a Cancel button is added that has no listener and only
     * dismisses the dialog.
     */
    public static void simpleAlertShow(Activity context, String title, String message, DialogInterface.OnClickListener positiveListener, boolean isNagtiveVisible) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, positiveListener);
            if(isNagtiveVisible) {
                builder.setNegativeButton(R.string.dialog_cancel, null);
            }
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the showing overload with the isNagtiveVisible flag, but returns the built dialog,
     * or null on failure, without showing it.
     */
    public static AlertDialog getSimpleAlertDialog(Activity context, String title, String message, DialogInterface.OnClickListener positiveListener, boolean isNagtiveVisible) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, positiveListener);
            if(isNagtiveVisible) {
                builder.setNegativeButton(R.string.dialog_cancel, null);
            }
            return builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A Cancel button appears only when negativeListener is non-null, so passing null gives a
     * dialog with OK alone.
     */
    public static void simpleAlertShow(Activity context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, positiveListener);
            if(negativeListener != null) {
                builder.setNegativeButton(R.string.dialog_cancel, negativeListener);
            }
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both button labels come from the caller instead of resources; nagText is used only when
     * negativeListener is non-null.
     */
    public static void simpleAlertShow(Activity context, String title, String message, String posText, String nagText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(posText, positiveListener);
            if(negativeListener != null) {
                builder.setNegativeButton(nagText, negativeListener);
            }
            // The dialog is not cancelable, so back presses and outside touches do not cancel it,
            // and this listener runs only if cancel() is called on the dialog itself.
            if(cancelListener != null) {
                builder.setOnCancelListener(cancelListener);
            }
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
