/*
 * Shows a non-cancelable dialog with retry and cancel buttons and routes each button to the
 * matching method of a caller-supplied listener.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    public interface OnDialogListener {
        void onRetry();
        void onCancel();
    }

    /**
     * title and message may each be null, and the dialog then simply omits that part.
     */
    public static void showDialogToRetry(Context context
            , String title, String message
            , final OnDialogListener listener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if(title != null) { builder.setTitle(title); }
            if(message != null) { builder.setMessage(message); }
            // Not cancelable, so closing the dialog without pressing a button never skips both
            // callbacks.
            builder.setCancelable(false);
            builder.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // With a null listener, both buttons only dismiss the dialog.
                    if(listener != null) { listener.onRetry(); }
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(listener != null) { listener.onCancel(); }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            // If building or showing fails, neither listener method is ever called.
            e.printStackTrace();
        }
    }



}
